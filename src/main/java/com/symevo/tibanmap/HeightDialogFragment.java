/*
 * Shows a dialog of details for one map spot: its coordinates, altitude, place name, a memo and
 * attached photos, with buttons for routes, a street view page and saving the spot as a bookmark.
 * onCreateDialog first looks the spot up in BookmarkDatabase by six-decimal coordinate strings. A
 * hit fills the views from the stored bookmark, while a miss requests an elevation JSON whose
 * reply is handled by onJsonLoaded and reverse-geocodes a place name. Photos from camera or
 * gallery are saved as JPEG files named from the bookmark key and an index, shown as thumbnails
 * tagged with that file name, opened on tap and deleted on long press. setSpotLocation must run
 * before the dialog is created.
 */
package com.symevo.tibanmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;

import app.json.JsonCallback;
import app.json.JsonLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The fragment itself is the JSON callback for the elevation request and the click and long-click
 * listener of every photo thumbnail.
 */
public class HeightDialogFragment extends DialogFragment implements JsonCallback,
        View.OnLongClickListener,View.OnClickListener {
    /**
     * These view fields are assigned in onCreateDialog and are null before it runs, so the photo
     * handlers and onJsonLoaded depend on the dialog having been built.
     */
    TextView heightInfo;
    TextView spotNameView;
    EditText memoEdit;
    HorizontalScrollView photosScroll;
    LinearLayout photoList;
    /**
     * Photo files are named key + index + this suffix in the app's external files dir. The scan in
     * onResume uses the same pattern, so the two must stay in step.
     */
    private final String jpgSuffix =".jpg";
    /**
     * Optional position of the user. openRoute and onSaveInstanceState both handle it being null.
     */
    private LatLng currentLatLng;
    /**
     * Required spot position. It is read without a null check by the routes, the street view page,
     * the elevation request, the geocoder and onSaveInstanceState.
     */
    private LatLng spotLatLng;
    /**
     * Carries the formatted coordinates, name, memo and altitude that addToBookmark stores, and
     * its key is the prefix of every photo file name.
     */
    private final Bookmark bookmark = new Bookmark();
    /**
     * Both icons are shown or hidden together by setButtonsVisible, only after a permission
     * result.
     */
    private ImageView cameraIcon ;
    private ImageView galleryIcon ;
    /**
     * Index for the next photo file name. It grows with each added photo, the scan sets it past the
     * highest stored file found, and it is never lowered on delete.
     */
    private int photoCount = 0;
    /**
     * The launchers are registered in field initializers so registration happens while the
     * fragment is constructed, which the Activity Result API requires to be before the fragment
     * starts.
     */
    private ActivityResultLauncher<String> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // A cancelled pick answers null and adds nothing.
                    if (uri == null) return;
                    // Wraps the picked Uri in an Intent so the gallery path reaches
                    // handleImageResult the same way as the camera path, which reads it back with
                    // getData.
                    Intent data =new Intent();
                    data.setData(uri);
                    handleImageResult(data, false);
                }
            });
    /**
     * Only RESULT_OK is handled, so a cancelled capture adds nothing. The capture intent is sent
     * with no output file, so the camera app returns a small bitmap in the "data" extra, which
     * handleImageResult reads.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        handleImageResult(result.getData(), true);
                    }
                }
            });
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean granted) {
                    // A denial hides both photo icons. INVISIBLE keeps their space in the layout.
                    setButtonsVisible(granted);
                }
            });

    /**
     * Static, so it is shared by every instance. It is set before leaving for the camera, gallery,
     * viewer, street view or a route. onResume clears it once and skips the photo scan, otherwise
     * returning would add the stored thumbnails a second time.
     */
    private static boolean launchingExternal ;
    private void openStreetView(){
        launchingExternal = true;
        // Appends the two coordinates at full double precision, joined by an underscore, as the
        // query string.
        String uri = "http://streetview.example/mapView.html?" + spotLatLng.latitude + "_" + spotLatLng.longitude;
        Intent intent =new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }
    /**
     * Shows a camera or gallery image as a 300x400 thumbnail and saves it as a JPEG at quality 90
     * under key + photoCount. With useThumbnail true the bitmap comes from the "data" extra; with
     * false it is decoded from the Intent's Uri. A null Intent, an unreadable image or one that
     * cannot be saved adds nothing.
     */
    private void handleImageResult(Intent data, boolean useThumbnail) {
        if (data == null) return;

        Bitmap mapPhoto = null;
        if(useThumbnail){
            // Thumbnail path: reads the bitmap that the camera app put under the "data" extra.
            mapPhoto = (Bitmap) data.getExtras().get("data");
        }else {
            try {
                // Gallery path: decodes the full image from the content Uri. On failure the stack
                // trace is printed, mapPhoto stays null and nothing is added.
                mapPhoto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != mapPhoto) {
            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(mapPhoto);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    300, 400);
            lp.setMargins(1,1,1,1);
            image.setLayoutParams(lp);
            image.setOnLongClickListener(this);
            image.setOnClickListener(this);
            // The tag is the file name, e.g. with key "abc" and photoCount 2 it is "abc2.jpg".
            // onClick, onLongClick and the scan in onResume all find the file through this tag.
            image.setTag(bookmark.getKey() + photoCount +jpgSuffix);
            try {
                String path =image.getTag().toString();
                // Written to the app's external files dir, the same place loadBitmap, onClick and
                // onLongClick read from.
                final File file = new File(getActivity().getExternalFilesDir(null), path);
                FileOutputStream os = new FileOutputStream(file);
                mapPhoto.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.close();
            }catch (Exception e){
                e.printStackTrace();
                Log.e("HeightDialogFragment", e.getMessage());
                // No thumbnail is added for a photo that was not saved.
                return;
            }
            // The counter moves on only after the file was written, so a failed save does not use
            // up an index.
            photoCount ++;
            photoList.addView(image);
            // The first visible photo reveals the strip and shows a toast with the delete hint;
            // later photos only add to the list.
            if(photosScroll.getVisibility() == View.GONE){
                photosScroll.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.delete_photo_msg), Toast.LENGTH_LONG).show();
            }
        }
    }
    private void launchCamera(){
        // Set before leaving so that the onResume that follows the return skips the photo scan.
        launchingExternal = true;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraLauncher.launch(takePictureIntent);
    }
    private void pickImage() {
        launchingExternal = true;
        galleryLauncher.launch("image/*");
    }
    /**
     * Saves the current memo and, when the photo strip is visible, appends ":" and the first
     * thumbnail's tag to the name. For example, a name "Spot" and a tag "abc0.jpg" give
     * "Spot:abc0.jpg", which onCreateDialog later splits back on ":". The dialog is dismissed
     * after the insert.
     */
    private void addToBookmark(){
        if(photosScroll.getVisibility() != View.GONE){
            ImageView image = (ImageView) photoList.getChildAt(0);
            bookmark.setName(bookmark.getName() + ":" +image.getTag());
        }
        bookmark.setMemo(memoEdit.getText().toString());
        BookmarkDatabase db = BookmarkDatabase.getInstance(getActivity());
        db.insert(db.getDatabase(), bookmark);
        HeightDialogFragment.this.dismiss();
    }
    /**
     * With toHere true, the spot is the destination and the current position, if known, is the
     * start. With false, the roles swap. When the current position is unknown, only the spot is
     * sent, as the destination or as the start.
     */
    private void openRoute(boolean toHere) {
        launchingExternal = true;
        String uri;
        if(toHere) {
            if(currentLatLng != null){
                uri = "http://maps.google.com/maps?saddr=" + currentLatLng.latitude + "," + currentLatLng.longitude
                        + "&daddr=" + spotLatLng.latitude + "," + spotLatLng.longitude;
            } else {
                uri = "http://maps.google.com/maps?daddr=" + spotLatLng.latitude + "," + spotLatLng.longitude;
            }
        } else {
            if(currentLatLng !=null){
                uri = "http://maps.google.com/maps?saddr=" + spotLatLng.latitude + "," + spotLatLng.longitude
                        + "&daddr=" + currentLatLng.latitude + "," + currentLatLng.longitude;
            } else {
                uri = "http://maps.google.com/maps?saddr=" + spotLatLng.latitude + "," + spotLatLng.longitude;
            }
        }
        Intent intent =new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }
    /**
     * Decodes a stored photo at full size in ARGB_8888. BitmapFactory returns null if the file
     * cannot be decoded, which leaves that thumbnail empty.
     */
    private Bitmap loadBitmap(String fileName){
        final File tarFile = new File(getActivity().getExternalFilesDir(null), fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig= Bitmap.Config.ARGB_8888;
        // load bitmap
        return BitmapFactory.decodeFile(tarFile.getAbsolutePath(), options);
    }
    /**
     * Takes no arguments: the caller sets the spot, and optionally the current position, through
     * the setters before the dialog is shown.
     */
    public static HeightDialogFragment newInstance(){
        return new HeightDialogFragment();
    }

    /**
     * A Boolean argument is unboxed here, so it must not be null.
     */
    private void setButtonsVisible(Boolean visible){
        int flag = View.INVISIBLE;
        if(visible) flag = View.VISIBLE;
        cameraIcon.setVisibility(flag);
        galleryIcon.setVisibility(flag);
    }
    /**
     * Call this before the dialog is created: onCreateDialog looks up the bookmark by these
     * strings and queries with spotLatLng. Six decimals are kept, e.g. 35.6812362 becomes
     * "35.681236", always with a point as the decimal separator.
     */
    @SuppressLint("DefaultLocale")
    public void setSpotLocation(LatLng spotLocation){
        this.spotLatLng = spotLocation;
        bookmark.setLat(String.format(Locale.US, "%.6f",spotLocation.latitude));
        bookmark.setLng(String.format(Locale.US, "%.6f",spotLocation.longitude));
    }
    /**
     * Optional: may be left unset or set to null, which makes routes use the spot alone.
     */
    public void setCurrentLocation(LatLng currentLocation){
        this.currentLatLng = currentLocation;
    }
    @Override
    public void onResume() {

        super.onResume();
        // Runtime permission requests exist only from API 23. Below that, permissions are granted
        // at install. From API 29 this legacy permission is not asked for: the photos live in the
        // app's own files dir, which needs none.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            // The request is repeated on every call to onResume until the permission is granted.
            boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if(launchingExternal){
            launchingExternal =false;
            return;
        }
        //Load picture thumbnail, once for each stored file, also after the permission dialog
        for( int index = 0; index < 10; index++){
            String path = bookmark.getKey()+ index + jpgSuffix;
            final File tarFile = new File(getActivity().getExternalFilesDir(null), path);
            // Skips indices with no file and files already shown, found by their tag, so an
            // onResume that is not skipped does not duplicate thumbnails.
            if(!tarFile.exists() || photoList.findViewWithTag(path) != null) continue;
            //if tarFile exists
            Log.i("Bookmark","Exist:" + path);
            if(photosScroll.getVisibility() == View.GONE){
                photosScroll.setVisibility(View.VISIBLE);
            }
            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(loadBitmap(path));
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setAdjustViewBounds(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    300, 400);
            lp.setMargins(1,1,1,1);
            image.setLayoutParams(lp);
            image.setOnLongClickListener(this);
            image.setTag(path);
            image.setOnClickListener(this);
            photoList.addView(image);
            // Sets the next index past the highest file found, e.g. with files 0 and 3 present
            // photoCount ends as 4.
            photoCount = index + 1;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The spot is saved as a two-element array. current is saved only when known, so its
        // absence on restore means no current position.
        outState.putDoubleArray("spot", new double[]{spotLatLng.latitude, spotLatLng.longitude});
        if (currentLatLng != null) {
            outState.putDoubleArray("current", new double[]{currentLatLng.latitude, currentLatLng.longitude});
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // A dialog that the system makes anew takes its spot and current position from the saved
        // state.
        if (savedInstanceState != null) {
            // Expects "spot" to be present, since onSaveInstanceState always writes it.
            double[] spot = savedInstanceState.getDoubleArray("spot");
            // Going through setSpotLocation also rebuilds the bookmark's six-decimal lat and lng
            // strings used by the lookup below.
            setSpotLocation(new LatLng(spot[0], spot[1]));
            double[] current = savedInstanceState.getDoubleArray("current");
            if (current != null) {
                setCurrentLocation(new LatLng(current[0], current[1]));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.detail_info))
                .setPositiveButton(getString(R.string.close_me), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        HeightDialogFragment.this.dismiss();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View heightView = inflater.inflate(R.layout.height_dialog, null);
        heightInfo = heightView.findViewById(R.id.height_info);
        spotNameView = heightView.findViewById(R.id.spot_name);
        memoEdit = heightView.findViewById(R.id.edit_memo);
        heightView.findViewById(R.id.route_to_here).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRoute(true);
            }
        });
        heightView.findViewById(R.id.route_from_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRoute(false);
            }
        });
        heightView.findViewById(R.id.add_to_bookmark).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToBookmark();
                    }
                }
        );

        photosScroll = heightView.findViewById(R.id.map_photos);
        photoList = heightView.findViewById(R.id.map_photo_list);
        cameraIcon =  heightView.findViewById(R.id.add_photo_camera);
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });

        galleryIcon = heightView.findViewById(R.id.add_photo_one);
        galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        builder.setView(heightView);
        ImageView streetview =  heightView.findViewById(R.id.street_view);
        streetview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStreetView();
            }
        });
        // The lookup matches on the strings made by setSpotLocation, so a spot is found only if it
        // was stored with the same six-decimal formatting.
        BookmarkDatabase db = BookmarkDatabase.getInstance(getActivity());
        Bookmark info = db.find(db.getDatabase(),bookmark.getLat(), bookmark.getLng());
        if(info != null) {
            // Shows the stored coordinate and altitude strings as saved; an altitude saved from
            // onJsonLoaded still carries its hsrc part.
            String location = getString(R.string.location) + String.format("%s,%s",info.getLat(),info.getLng()) +
                    "\n\n" +getString(R.string.altitude) + info.getAltitude();
            heightInfo.setText(location);
            // The part before the first ":" is the place name; anything after it is the photo tag
            // that addToBookmark appended.
            String name[] = info.getName().split(":");
            spotNameView.setText(name[0]);
            bookmark.setMemo(info.getMemo());
            // Keeping only the plain name means a later addToBookmark appends a photo tag to this
            // name, not to the stored combined one.
            bookmark.setName(name[0]);
            bookmark.setAltitude(info.getAltitude());
            memoEdit.setText(info.getMemo());
        } else {
            // The loader gets this fragment as its JsonCallback; onJsonLoaded writes the location
            // and altitude text.
            JsonLoader loader = new JsonLoader(this);
            // The service takes longitude before latitude. %f writes six decimals, with a point.
            String url = String.format(Locale.US,
                    "http://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?lon=%f&lat=%f&outtype=JSON",
                    spotLatLng.longitude, spotLatLng.latitude);

            loader.loadJson(url);

            // Asks for one result and joins the non-null address parts with no separators. Only
            // the postal code gets a 〒 prefix and a trailing space.
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(spotLatLng.latitude, spotLatLng.longitude, 1);
                if (addresses != null) {
                    StringBuilder addressText = new StringBuilder();
                    Address address = addresses.get(0);
                    if (address.getPostalCode() != null) {
                        addressText.append("〒");
                        addressText.append(address.getPostalCode());
                        addressText.append(" ");
                    }
                    if (address.getAdminArea() != null) {
                        addressText.append(address.getAdminArea());
                    }
                    if (address.getSubAdminArea() != null) {
                        addressText.append(address.getSubAdminArea());
                    }
                    if (address.getLocality() != null) {
                        addressText.append(address.getLocality());
                    }
                    if (address.getSubLocality() != null) {
                        addressText.append(address.getSubLocality());
                    }
                    if (address.getThoroughfare() != null) {
                        addressText.append(address.getThoroughfare());
                    }
                    if (address.getSubThoroughfare() != null) {
                        addressText.append(address.getSubThoroughfare());
                    }
                    if (address.getFeatureName() != null) {
                        addressText.append(address.getFeatureName());
                    }
                    bookmark.setName(addressText.toString());
                    spotNameView.setText(bookmark.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.create();
    }

    //View.OnClickListener
    @Override
    public void onClick(View src) {
        // Set so that returning from the viewer skips the photo scan in onResume.
        launchingExternal = true;
        // launch viewer to review picture
        String path = (String)src.getTag();
        File imagePath = new File(getActivity().getExternalFilesDir(null), path);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared for the app. The read grant lets
        // the viewer open the content Uri.
        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                "com.symevo.tibanmap.provider", imagePath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(photoURI, "image/*");
        startActivity(intent);
    }

    @Override
    public boolean onLongClick(View src) {
        // delete the photo file and remove its thumbnail
        String path =(String) src.getTag();
        final File tarFile = new File(getActivity().getExternalFilesDir(null), path);
        // The result of delete is not checked; the thumbnail is removed either way.
        tarFile.delete();
        photoList.removeView(src);
        if(photoList.getChildCount() == 0){
            photosScroll.setVisibility(View.GONE);
        }
        // Returning true consumes the long press, so no click on the same thumbnail follows.
        return true;
    }
    @Override
    public void onJsonLoaded(JSONObject json) {
        StringBuilder elevationInfo = new StringBuilder();
        elevationInfo.append(getString(R.string.location));
        elevationInfo.append(String.format(Locale.US, "%.6f,%.6f", spotLatLng.latitude, spotLatLng.longitude));
        elevationInfo.append("\n\n");
        if(json != null) {
            elevationInfo.append(getString(R.string.altitude));
            boolean loaded = false;
            if (json.keys().hasNext()) {
                try {
                    bookmark.setAltitude(String.format("%s（hsrc: %s）", json.getString("elevation"), json.getString("hsrc")));
                    elevationInfo.append(bookmark.getAltitude());
                    loaded = true;
                } catch (Exception e) {
                }
            }
            if (!loaded) {
                elevationInfo.append("取得できませんでした");
            }
        }
        heightInfo.setText(elevationInfo.toString());

    }
}
