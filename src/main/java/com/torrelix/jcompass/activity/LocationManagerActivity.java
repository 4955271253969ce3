/*
 * Lists saved target locations for reordering, editing and deletion, and moves them to and from a
 * CSV file at the path held in Preferences. onCreate reads the user's position from the starting
 * intent, then loadAllLocations fills the drag list through an inner adapter that writes sort
 * order, edits and deletes straight to the database. The user's position travels as a [longitude,
 * latitude] array under USER_LOCATION and is passed on to the map and to search intents. Import
 * and export first ask for storage permission; when it is missing, the action's name is stored and
 * the action is rerun from the permission callback.
 */
package com.torrelix.jcompass.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.dialogs.LocationEditDlg;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.helper.PermissionHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;
import com.torrelix.jcompass.ui.DynamicListView;
import com.torrelix.jcompass.ui.StableArrayAdapter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationManagerActivity extends Activity {

    private Preferences mPreferences = null;
    private LocationFactory mLocationFactory;
    /**
     * User's position from the starting intent; stays null when the intent carried none, and then
     * no position is passed on to other screens.
     */
    private Location mMyLocation = null;
    /**
     * Name of the CSV action waiting for storage permission, either exportLocations or
     * importLocations; set only when a permission request had to be made.
     */
    private String mLastPermissionMethod = "";

    DynamicListView mListView = null;

    private LocManagerListAdapter mAdapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_manager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setIcon(R.drawable.ic_dir_manage);

        mListView = findViewById(R.id.listView);
        mLocationFactory = new LocationFactory(this);
        mPreferences = Preferences.getInstance(this);
        // Loaded once here; getCSVFilePath later reads importFilePath from this same instance.
        mPreferences.loadPreferences();

        handleIntent(getIntent());

        loadAllLocations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdapter is set by loadAllLocations in onCreate, and closing it releases the adapter's
        // own LocationFactory before the activity's one.
        mAdapter.close();
        if (mLocationFactory != null) {
            mLocationFactory.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.location_menu, menu);

        // Ties the search action view to this activity's searchable configuration, so a submitted
        // query starts an ACTION_SEARCH intent.
        SearchManager searchManager = (SearchManager) LocationManagerActivity.this.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(LocationManagerActivity.this.getComponentName()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean returnVal = true;
        switch (item.getItemId()) {

            case R.id.mnuAddLocation:
                addNewLocDialog();
                break;

            case R.id.mnuMap:
                showLocationsMap();
                break;

            case R.id.mnuExport:
                exportLocations(true);
                break;

            case R.id.mnuImport:
                // The list is reloaded right after import so updated rows show; when permission is
                // still pending, import returns early and the reload only redraws the current
                // data.
                importLocations();
                loadAllLocations();
                break;

            case R.id.mnuShare:
                shareLocations();
                break;
            default:
                returnVal = false;
        }

        return returnVal;
    }

    protected void loadAllLocations() {
        // Copied into a new ArrayList that the adapter owns, so it can reorder and remove entries.
        ArrayList<TargetLocation> list = new ArrayList<>(mLocationFactory.getAvailableSourceLocations(null));
        // Each adapter opens its own LocationFactory, so the previous one is closed before it is
        // replaced.
        if (mAdapter != null) mAdapter.close();
        mAdapter = new LocManagerListAdapter(this, list);

        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void startActivity(Intent intent) {
        // Any search intent started from here carries the user's position, the same way the map
        // intent does.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            putLocationInIntent(intent);
        }
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 120 is the request code showLocationsMap uses; the list is reloaded on return
            // whatever the result code.
            case 120:
                loadAllLocations();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; an empty array counts as denied.
        boolean accessGranted = grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

        if (requestCode == PermissionHelper.PERMISSIONS_REQUEST_STORAGE_LOCATION && accessGranted) {
            // Reruns the action that had to wait for permission; import is followed by a reload,
            // as in the menu handler.
            if (mLastPermissionMethod.equals("exportLocations")) {
                exportLocations(true);
            } else if (mLastPermissionMethod.equals("importLocations")) {
                importLocations();
                loadAllLocations();
            }
        }
    }

    private void handleIntent(Intent intent) {
        try {
            // A missing or too short array throws inside the try and is ignored, leaving
            // mMyLocation null. Index 0 is longitude and 1 latitude, the same order
            // putLocationInIntent writes.
            if (intent.hasExtra("USER_LOCATION")) {
                double[] dLoc = intent.getDoubleArrayExtra("USER_LOCATION");
                this.mMyLocation = new Location("User");
                this.mMyLocation.setLongitude(dLoc[0]);
                this.mMyLocation.setLatitude(dLoc[1]);
            }
        } catch (Exception e) {
        }
    }

    public void putLocationInIntent(Intent intent) {
        if (this.mMyLocation != null) {
            intent.putExtra("USER_LOCATION", new double[]{this.mMyLocation.getLongitude(), this.mMyLocation.getLatitude()});
        }
    }

    /**
     * Adapter for the DynamicListView that keeps mItems in display order and writes every reorder
     * and delete to the database through its own LocationFactory, which close must release.
     */
    public class LocManagerListAdapter extends BaseAdapter implements StableArrayAdapter {

        private final Context context;
        private final LocationFactory locationFactory;
        private ArrayList<TargetLocation> mItems;

        public LocManagerListAdapter(Context context, ArrayList<TargetLocation> list) {
            this.context = context;
            this.mItems = list;
            this.locationFactory = new LocationFactory(context);
        }

        /**
         * IDs are database IDs, so rows keep their identity while items are swapped during a drag.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void swapElements(int indexOne, int indexTwo) {
            // New and imported locations may share sort order 0, which loads in no fixed order, so
            // the list is first numbered by index as shown.
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getSortOrder() != i) {
                    mItems.get(i).setSortOrder(i);
                    locationFactory.saveLocation(mItems.get(i));
                }
            }
            // Example: orders [0,0,0] become [0,1,2], saving the last two rows; swapping indexes 1
            // and 2 then gives the item at 1 order 2 and the item at 2 order 1, both saved, before
            // the two list slots change places so the list matches the stored order.
            mItems.get(indexOne).setSortOrder(indexTwo);
            mItems.get(indexTwo).setSortOrder(indexOne);

            locationFactory.saveLocation(mItems.get(indexOne));
            locationFactory.saveLocation(mItems.get(indexTwo));

            TargetLocation tmp = mItems.get(indexOne);
            mItems.set(indexOne, mItems.get(indexTwo));
            mItems.set(indexTwo, tmp);
        }

        public void close() {
            locationFactory.close();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Out-of-range positions get fixed IDs instead of throwing: 0 below the list and
            // 100000 past its end.
            if (position < 0) {
                return 0;
            } else if (position >= mItems.size()) {
                return 100000;
            }

            return mItems.get(position).getDatabaseID();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            TargetLocation targetLocation = mItems.get(position);

            // Recycled rows are reused as they are; visibility, texts, image and both click
            // listeners are set anew below, so nothing from the row's former item remains.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.location_list_edit, null);
            }

            rowView.setVisibility(View.VISIBLE);
            ImageView imageView = rowView.findViewById(R.id.icon);
            TextView titleView = rowView.findViewById(R.id.title);
            TextView entryDetails = rowView.findViewById(R.id.entry_date);


            ImageView deleteLoc = rowView.findViewById(R.id.delete_loc);
            ImageView editLoc = rowView.findViewById(R.id.edit_loc);

            imageView.setImageResource(mItems.get(position).getIconResource());
            titleView.setText(mItems.get(position).getLocationName());
            // Mobile locations show the contact name or number and the thumbnail that
            // ContactsHelper finds for the stored name, replacing the plain name and icon set
            // above.
            if (targetLocation.isMobile()) {
                titleView.setText(ContactsHelper.getContactNameOrNumber(this.context, mItems.get(position).getLocationName()));
                imageView.setImageBitmap(ContactsHelper.getUserLocationThumbnail(this.context, targetLocation.getLocationName()));
            }

            Date date = new Date(mItems.get(position).getTime());
            String dispDate = (new SimpleDateFormat("MMM dd,yyyy  hh:mm a")).format(date);
            entryDetails.setText(dispDate);

            // The position and item are captured when the row is bound; the listener is replaced
            // on each bind, so a recycled row acts on its current item.
            editLoc.setOnClickListener(new View.OnClickListener() {
                String locName = mItems.get(position).getLocationName();
                TargetLocation location = mItems.get(position);

                @Override
                public void onClick(View view) {
                    final LocationEditDlg editDlg = new LocationEditDlg(LocManagerListAdapter.this.context);
                    editDlg.setOnDialogCloseListener(new OnDialogCloseListener() {
                        @Override
                        public void onDialogClose() {
                            // The edited location replaces the entry at the same index, which
                            // keeps the display order.
                            mItems.remove(position);
                            mItems.add(position, editDlg.getNewLocation());
                            notifyDataSetChanged();
                        }
                    });
                    editDlg.setLocation(location);
                    editDlg.ShowDialog(null);
                }
            });

            deleteLoc.setOnClickListener(new View.OnClickListener() {
                String locName = mItems.get(position).getLocationName();
                TargetLocation location = mItems.get(position);

                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(LocationManagerActivity.LocManagerListAdapter.this.context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Confirm Deletion")
                            .setMessage("Are you sure you want to delete " + location.getLocationName() + " location?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Removed from the database by ID first, then from the list,
                                    // and the list is redrawn.
                                    locationFactory.deleteLocation(location.getDatabaseID());
                                    mItems.remove(position);
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            });

            return rowView;
        }
    }

    protected void addNewLocDialog() {
        final LocationEditDlg addDialog = new LocationEditDlg(this);

        addDialog.setOnDialogCloseListener(new OnDialogCloseListener() {

            @Override
            public void onDialogClose() {
                String sLoc = addDialog.getNewLocation().getLocationName().trim();
                // The whole list is reloaded after the dialog closes, so the new location shows.
                loadAllLocations();
            }
        });
        addDialog.ShowDialog(null);
    }

    protected void showLocationsMap() {
        Intent intent = new Intent(this, LocationsMapActivity.class);
        putLocationInIntent(intent);
        // Request code 120 makes onActivityResult reload the list when the map closes.
        startActivityForResult(intent, 120);
    }

    /**
     * Import and export share one file, the path saved as importFilePath.
     */
    protected String getCSVFilePath() {
        return mPreferences.importFilePath;
    }

    /**
     * Returns the CSV path once permission is held, even when writing failed, and an empty string
     * when permission must first be requested; showSuccessMsg lets shareLocations export without a
     * toast.
     */
    protected String exportLocations(boolean showSuccessMsg) {
        boolean accessGranted = PermissionHelper.requestPermission(LocationManagerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!accessGranted) mLastPermissionMethod = "exportLocations";
        if (!accessGranted) return "";

        String exportFilePath = getCSVFilePath();

        File file = new File(exportFilePath);
        // A failed create is only logged; the write below is still attempted and its error is
        // shown as a toast.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            CSVWriter writer = new CSVWriter(new FileWriter(file));
            List<String[]> allElements = new ArrayList<String[]>();

            // Column order here matches the indexes importLocations reads, 0 for the name through
            // 9 for the sort order.
            String[] header = new String[] { "Name", "Latitude", "Longitude", "Altitude", "Time", "Type", "Description", "Subtitle", "IsMobile", "SortOrder" };
            allElements.add(header);

            List<TargetLocation> allLocations = mLocationFactory.getAvailableSourceLocations(null);
            for (TargetLocation loc : allLocations ) {
                String[] record = new String[] { loc.getLocationName(), String.valueOf(loc.getLatitude()),
                        String.valueOf(loc.getLongitude()), String.valueOf(loc.getAltitude()), String.valueOf(loc.getTime()), loc.getLocationType(),
                        loc.getDescription(), loc.getSubtitle(), String.valueOf(loc.isMobile()), String.valueOf(loc.getSortOrder()) };
                allElements.add(record);
            }

            writer.writeAll(allElements);
            writer.close();

            if (showSuccessMsg) {
                ShowToastMessage("Locations export to following file:\n" + exportFilePath);
            }
        } catch (Exception e) {
            ShowToastMessage("Export failed with error:\n" + e.getMessage());
            e.printStackTrace();
        }

        return exportFilePath;
    }

    protected void shareLocations() {
        // Exports without a toast, then shares the written file; nothing is shared when no file
        // exists at the returned path.
        String exportFilePath = exportLocations(false);
        File fileLoc = new File(exportFilePath);
        if (!fileLoc.exists()) return;

        // A content URI with read access granted, as other apps cannot open a plain file path.
        Uri fileUri = FileProvider.getUriForFile(this, "com.torrelix.jcompass.fileprovider", fileLoc);
        Intent shareIntent = new Intent();
        // Lets the receiving app read the content URI for the duration of the share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Jack Sparrow Compass locations CSV file.");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("text/csv");
        startActivity(shareIntent);
    }

    protected void importLocations() {
        boolean accessGranted = PermissionHelper.requestPermission(LocationManagerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!accessGranted) {
            mLastPermissionMethod = "importLocations";
            return;
        }

        String importFilePath = getCSVFilePath();
        if (!(new File(importFilePath)).exists()) {
            ShowToastMessage("Locations file not found under following path:\n" + importFilePath);
            return;
        }

        // The reader closes also when a row fails to parse.
        try (CSVReader reader = new CSVReader(new FileReader(importFilePath), ',')) {
            // The first row is taken as the header and skipped without checking it.
            reader.readNext(); //header

            int importedRecords = 0;
            String[] nextRecord;
            while ((nextRecord = reader.readNext()) != null) {
                String locName = nextRecord[0];
                // Rows are matched to stored locations by name, so a name already present is
                // updated in place and a new one is inserted.
                TargetLocation existingLoc = mLocationFactory.getLocationByName(locName);
                if (existingLoc == null) {
                    existingLoc = new TargetLocation(locName);
                }

                // System locations are left unchanged, yet still counted in the total shown at the
                // end.
                if (existingLoc.isSystemLocation()) {
                    importedRecords++;
                    continue;
                }

                // A row with fewer than seven columns or a bad number throws, ending the import
                // with an error toast; rows saved before it stay saved.
                existingLoc.setLatitude(Double.parseDouble(nextRecord[1]));
                existingLoc.setLongitude(Double.parseDouble(nextRecord[2]));
                existingLoc.setAltitude(Double.parseDouble(nextRecord[3]));
                existingLoc.setTime(Long.parseLong(nextRecord[4]));
                existingLoc.setLocationType(nextRecord[5]);
                existingLoc.setDescription(nextRecord[6]);
                // Columns 8 to 10 are optional so shorter files still import; IsMobile is read
                // only when Subtitle is present, and SortOrder whenever the row has ten columns.
                if (nextRecord.length >= 8) {
                    existingLoc.setSubtitle(nextRecord[7]);
                    if (nextRecord.length >= 9) {
                        boolean isMobile = Boolean.parseBoolean(nextRecord[8]);
                        existingLoc.isMobile(isMobile);
                    }
                }
                if (nextRecord.length >= 10) {
                    existingLoc.setSortOrder(Integer.parseInt(nextRecord[9]));
                }

                mLocationFactory.saveLocation(existingLoc);

                importedRecords++;
            }

            reader.close();

            ShowToastMessage(importedRecords + " location(s) imported/updated successfully.");
        } catch (Exception e) {
            ShowToastMessage("Import failed with error:\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Centred long toast used for every import and export message.
     */
    protected void ShowToastMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
