/*
 * Shows the details of one boring record in a dialog and offers up to four links to its drawing
 * and soil test data. The caller creates it with newInstance from a BoringInfo that has its id
 * set, and calls setActivity and usually setAdsUnitId before showing it. onCreateDialog builds the
 * view with all four link buttons hidden and requests the record by id; onJsonLoaded copies the
 * reply into the same BoringInfo, reveals each button whose count in the reply is above zero, sets
 * its address, and replaces the placeholder text with the report. Each button then opens
 * WebDisplayActivity with that address, the boring ID as title and the ad unit id.
 */
package com.symevo.tibanmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import aobo.comm.WebDisplayActivity;

import app.json.JsonCallback;
import app.json.JsonLoader;

import org.json.JSONObject;

public class JibanDialogFragment extends DialogFragment implements JsonCallback {
    /**
     * Must be set through setActivity before the dialog is created. It is used for the builder,
     * the inflater and opening web pages. A dialog that the system makes anew takes the activity
     * it is attached to, and its record and ad unit id from the saved state.
     */
    Activity activity;
    /**
     * Shows a loading placeholder until onJsonLoaded replaces it with the report; it keeps the
     * placeholder if the reply cannot be read.
     */
    TextView statusText;
    /**
     * The four buttons stay hidden unless the reply reports data of their kind, so a visible
     * button always has its address set.
     */
    Button drawingXmlButton;
    Button drawingViewButton;
    Button testDataXmlButton;
    Button testDataViewButton;

    /**
     * Filled in place by onJsonLoaded and saved whole in onSaveInstanceState.
     */
    private BoringInfo boringInfo;
    /**
     * Passed on to WebDisplayActivity and saved with the instance state; it stays null if never
     * set.
     */
    String adsUnitId;
    /**
     * Does not set the activity or the ad unit id; the caller must do that before the dialog is
     * created.
     */
    public static JibanDialogFragment newInstance(
            BoringInfo boringInfo){
        JibanDialogFragment jibanInfo = new JibanDialogFragment();
        jibanInfo.setBoringInfo(boringInfo);
        return jibanInfo;
    }

    /**
     * The title extra is the boring ID, which after loading is the reply's "code" value.
     * FLAG_ACTIVITY_NEW_TASK is added to the intent before it is started from the stored activity.
     */
    private void openWebPage(String uri){
        Intent intent = new Intent().setClass(activity,
                WebDisplayActivity.class);
        intent.putExtra("target_url",
                uri);
        intent.putExtra("TargetView_title", boringInfo.getBoringId());
        intent.putExtra("Ads_unit_Id", getAdsUnitId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Works because BoringInfo is Serializable, and it keeps the fields already loaded along
        // with the id.
        outState.putSerializable("boringInfo", boringInfo);
        outState.putString("adsUnitId", adsUnitId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated dialog takes the activity it is now attached to, because the stored
            // field does not survive recreation.
            setActivity(getActivity());
            setBoringInfo((BoringInfo) savedInstanceState.getSerializable("boringInfo"));
            setAdsUnitId(savedInstanceState.getString("adsUnitId"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.detail_info))
                .setPositiveButton(getString(R.string.close_me), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    JibanDialogFragment.this.dismiss();
                    }
                });
        LayoutInflater inflater = activity.getLayoutInflater();
        final View jibanInfo = inflater.inflate(R.layout.jiban_layout, null);
        statusText = jibanInfo.findViewById(R.id.kunni_jiban_outline);
        statusText.setText("データを取得中です");
        drawingXmlButton = jibanInfo.findViewById( R.id.drawing_xml);
        drawingXmlButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openWebPage(boringInfo.getBoringXmlUrl());
            }
        });
        drawingViewButton = jibanInfo.findViewById(R.id.drawing_view);
        drawingViewButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openWebPage(boringInfo.getBoringViewUrl());
            }
        });
        testDataXmlButton = jibanInfo.findViewById(R.id.test_data_xml);
        testDataXmlButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openWebPage(boringInfo.getSoilTestXmlUrl());
            }
        });
        testDataViewButton =jibanInfo.findViewById(R.id.test_data_view);
        testDataViewButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openWebPage(boringInfo.getSoilTestViewUrl());
            }
        });
        // All four links start hidden; onJsonLoaded shows only the ones the reply reports.
        drawingViewButton.setVisibility(View.GONE);
        drawingXmlButton.setVisibility(View.GONE);
        testDataViewButton.setVisibility(View.GONE);
        testDataXmlButton.setVisibility(View.GONE);

        builder.setView(jibanInfo);

        JsonLoader loader = new JsonLoader(this);
        // Built from the record id, which onJsonLoaded does not change, so a recreated dialog
        // requests the same record again.
        String url = "https://publicweb.ngic.or.jp/viewer/server/marker.php?id=" + boringInfo.getId();
        loader.loadJson(url);
        return builder.create();
    }

    public void doNothing(MapEventListener listener) {
    }

    public String getAdsUnitId() {
        return adsUnitId;
    }

    public void setAdsUnitId(String adsUnitId) {
        this.adsUnitId = adsUnitId;
    }

    /**
     * Reads data.values from the reply. A missing key or a null json throws and is only logged
     * under the tag JIBAN, so the setters and buttons already handled before the failing key keep
     * their new state, while the status keeps its placeholder.
     */
    @Override
    public void onJsonLoaded(JSONObject json) {
        try {
            JSONObject boringValues = json.getJSONObject("data").getJSONObject("values");

            // Save to boringInfo
            boringInfo.setBoringId(boringValues.getString("code"));
            boringInfo.setOldBoringId(boringValues.getString("source_code"));
            boringInfo.setSourceName(boringValues.getString("source_name"));
            boringInfo.setProjectName(boringValues.getString("project_name"));
            boringInfo.setSurveyName(boringValues.getString("survey_name"));
            boringInfo.setBoringName(boringValues.getString("boring_name"));
            boringInfo.setClientName(boringValues.getString("client_name"));
            boringInfo.setSurveyorName(boringValues.getString("surveyer_name"));
            boringInfo.setLatitude(boringValues.getString("latitude"));
            boringInfo.setLongitude(boringValues.getString("longitude"));
            boringInfo.setBoringElevation(boringValues.getString("boring_elevation"));
            boringInfo.setTotalLength(boringValues.getString("boring_length"));
            String waterLevel = boringValues.getString("boring_waterlevel");
            if(waterLevel != null){
                boringInfo.setWaterLevel(waterLevel);
            } else {
                boringInfo.setWaterLevel("");
            }

            boringInfo.setApprovalCode(boringValues.getString("approval_code"));
            // Each flag is read as an int, and a value above zero reveals its button and builds
            // its address from the record id with data and type parameters. For example, id "123"
            // with boring_xml_url 1 gives an address ending in data=boring&type=xml&id=123.
            if(boringValues.getInt("boring_xml_url") >0 ){
                drawingXmlButton.setVisibility(View.VISIBLE);
                boringInfo.setBoringXmlUrl("http://www.kunijiban.pwri.go.jp/viewer/refer/?data=boring&type=xml&id=" +boringInfo.getId() );
            }
            if(boringValues.getInt("boring_view_url") >0){
                drawingViewButton.setVisibility(View.VISIBLE);
                boringInfo.setBoringViewUrl("http://www.kunijiban.pwri.go.jp/viewer/refer/?data=boring&type=view&id=" +boringInfo.getId() );
            }
            if(boringValues.getInt("soiltest_xml_url") >0){
                testDataXmlButton.setVisibility(View.VISIBLE);
                boringInfo.setSoilTestXmlUrl("http://www.kunijiban.pwri.go.jp/viewer/refer/?data=soiltest&type=xml&id=" +boringInfo.getId());
            }
            if(boringValues.getInt("soiltest_view_url") >0 ){
                testDataViewButton.setVisibility(View.VISIBLE);
                boringInfo.setSoilTestViewUrl("http://www.kunijiban.pwri.go.jp/viewer/refer/?data=soiltest&type=view&id=" +boringInfo.getId());
            }
            // The report is built last, after all fields are set, and replaces the loading
            // placeholder.
            statusText.setText(boringInfo.buildReport());
        } catch (Exception e) {
            Log.i("JIBAN", e.getLocalizedMessage());
        }
    }
    public void setBoringInfo(BoringInfo boringInfo) {
        this.boringInfo = boringInfo;
    }

    /**
     * Required before the dialog is first created, because onCreateDialog uses this activity for
     * the builder and the inflater without a null check.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
