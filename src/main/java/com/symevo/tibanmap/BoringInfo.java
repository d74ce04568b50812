/*
 * Holds one boring record as text fields plus four link addresses, and formats the record as a
 * multi-line report for display. JibanDialogFragment fills it through the setters from a JSON
 * reply and shows the text from buildReport, and because the class is Serializable the same object
 * can travel in a saved-state Bundle.
 */
package com.symevo.tibanmap;

import java.io.Serializable;

/**
 * Serializable so JibanDialogFragment can store it with putSerializable. Every field is a String,
 * including coordinates, elevation, length and water level, so values are kept and shown exactly
 * as received, with no parsing or unit conversion.
 */
public class BoringInfo implements Serializable {
    private String approvalCode;
    private String boringElevation;
    private String boringId;
    private String boringName;
    private String clientName;
    /**
     * Record id that JibanDialogFragment uses in its request address and link addresses.
     * buildReport does not print it, and the JSON reply does not overwrite it.
     */
    private String id;
    private String latitude;
    private String longitude;
    private String oldBoringId;
    private String projectName;
    private String sourceName;
    private String surveyName;
    private String surveyorName;
    private String totalLength;
    private String waterLevel;
    /**
     * The four link fields start as empty strings rather than null, so their getters return ""
     * until the matching setter runs. buildReport prints none of them.
     */
    private String boringViewUrl = "";
    private String boringXmlUrl = "";
    private String soilTestViewUrl = "";
    private String soilTestXmlUrl = "";

    /**
     * Appends one label and value per field, each after two newlines, in a fixed order: the two
     * ids, source, project, survey and boring names, client, surveyor, coordinates, elevation,
     * length, water level and approval code. A field that was never set is concatenated as the
     * text null. For example, with boringId "B1" the text starts with two newlines, then the ID
     * label and B1.
     */
    public String buildReport(){
        StringBuilder boringInfo = new StringBuilder();
        boringInfo.append("\n\nボーリングID：" + getBoringId());
        boringInfo.append("\n\n旧ボーリングID：" + getOldBoringId());
        boringInfo.append("\n\nデータ提供元：" + getSourceName());
        boringInfo.append("\n\n事業工事名：" + getProjectName());
        boringInfo.append("\n\n調査名：" + getSurveyName());
        boringInfo.append("\n\nボーリング名：" + getBoringName());
        boringInfo.append("\n\n発注機関：" + getClientName());
        boringInfo.append("\n\n調査会社：" + getSurveyorName());
        // Latitude and longitude share one line, separated by two spaces, and are printed as the
        // stored strings with no rounding.
        boringInfo.append("\n\n北緯" + getLatitude() + "  東経" + getLongitude());
        boringInfo.append("\n\n孔口標高（m）：" + getBoringElevation());
        boringInfo.append("\n\n総掘進長（m）：" + getTotalLength());
        boringInfo.append("\n\n孔内水位（m）：" + getWaterLevel());
        // Unlike the other lines, this label has no full-width colon, so the code follows the
        // label directly.
        boringInfo.append("\n\n検定番号" + getApprovalCode());
        // Ends the report with a blank line after the last field.
        boringInfo.append("\n\n");
        return boringInfo.toString();
    }
    public void setBoringViewUrl(String boringViewUrl) {
        this.boringViewUrl = boringViewUrl;
    }

    public void setBoringXmlUrl(String boringXmlUrl) {
        this.boringXmlUrl = boringXmlUrl;
    }

    public void setId(String Id){
        id = Id;
    }
    public void setLatitude(String Latitude){
        latitude = Latitude;
    }
    public void setLongitude(String Longitude){
        longitude = Longitude;
    }
    public void setProjectName(String ProjectName){
        projectName = ProjectName;
    }
    public void setOldBoringId(String OldBoringId){
        oldBoringId = OldBoringId;
    }
    public void setSourceName(String SourceName){
        sourceName = SourceName;
    }
    public void setSurveyName(String SurveyName){
        surveyName = SurveyName;
    }
    public void setSurveyorName(String SurveyorName){
        surveyorName = SurveyorName;
    }
    public void setSoilTestViewUrl(String soilTestViewUrl) {
        this.soilTestViewUrl = soilTestViewUrl;
    }

    public void setSoilTestXmlUrl(String soilTestXmlUrl) {
        this.soilTestXmlUrl = soilTestXmlUrl;
    }
    public String getApprovalCode() {
        return approvalCode;
    }

    public String getBoringElevation() {
        return boringElevation;
    }

    public String getBoringId() {
        return boringId;
    }

    public String getTotalLength() {
        return totalLength;
    }

    public String getBoringName() {
        return boringName;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public String getClientName() {
        return clientName;
    }

    public String getBoringViewUrl() {
        return boringViewUrl;
    }

    public String getBoringXmlUrl() {
        return boringXmlUrl;
    }
    public String getId(){
        return id;
    }
    public String getLatitude(){
        return latitude;
    }
    public String getLongitude(){
        return longitude;
    }
    public String getProjectName(){
        return projectName;
    }
    public String getOldBoringId(){
        return oldBoringId;
    }
    public String getSourceName(){
        return sourceName;
    }
    public String getSurveyName(){
        return surveyName;
    }
    public String getSurveyorName(){
        return surveyorName;
    }
    public String getSoilTestViewUrl() {
        return soilTestViewUrl;
    }

    public String getSoilTestXmlUrl() {
        return soilTestXmlUrl;
    }
    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setBoringElevation(String boringElevation) {
        this.boringElevation = boringElevation;
    }

    public void setBoringId(String boringId) {
        this.boringId = boringId;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    public void setBoringName(String boringName) {
        this.boringName = boringName;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
