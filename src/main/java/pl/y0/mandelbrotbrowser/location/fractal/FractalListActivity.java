/*
 * Shows the built-in and custom fractal types in two tabs and returns the one the user taps to the
 * caller as the SELECTED extra. onResume rebuilds both lists from FractalManager each time, then
 * picks a tab and scrolls to a row, either from the static restore fields or from the id's range.
 * Context menus on the rows and on the add button lead to the editor (edit, view, clone, add), to
 * sharing, to deleting or to saving a thumbnail. Premium checks gate selection, most menu actions
 * and creating a second custom fractal. Built-in thumbnails come from a background
 * ThumbnailComputer whose callbacks refresh the adapters on the UI thread.
 */
package pl.y0.mandelbrotbrowser.location.fractal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.image.ImageType;
import pl.y0.mandelbrotbrowser.image.ThumbnailComputer;
import pl.y0.mandelbrotbrowser.image.ThumbnailCreator;
import pl.y0.mandelbrotbrowser.location.LocationManager;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.AdManager;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MbTabWidget;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class FractalListActivity extends BaseActivity {
    /**
     * Tab tags; the tab-change listener maps BUILTIN_TAB to index 0 and any other tag to index 1.
     */
    private static final String BUILTIN_TAB = "BuiltIn";
    private static final String CUSTOM_TAB = "Custom";

    /**
     * Item ids used by onCreateContextMenu and matched in onContextItemSelected; the built-in,
     * custom and add-button menus each use a subset.
     */
    private static final int MENU_ITEM_EDIT = 1;
    private static final int MENU_ITEM_DEFINITION = 2;
    private static final int MENU_ITEM_CLONE = 3;
    private static final int MENU_ITEM_DELETE = 4;
    private static final int MENU_ITEM_ADD_SIMPLE = 5;
    private static final int MENU_ITEM_ADD_ADVANCED = 6;
    private static final int MENU_ITEM_SAVE_THUMBNAIL = 7;
    private static final int MENU_ITEM_CLONE_AS_ADVANCED = 8;
    private static final int MENU_ITEM_SHARE = 9;
    /**
     * REQUEST_EDIT results are ignored beyond the RESULT_OK check, while REQUEST_ADD results pick
     * the new fractal to highlight.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_ADD = 2;

    /**
     * Static, so these survive a new instance of the activity in the same process; -1 means
     * nothing to restore, and finish resets both restore fields to -1.
     */
    private static int mCurrentTab;
    private static int mTabToRestore = -1;
    private static int mSelectedFractalIdToRestore = -1;

    private ListView mBuiltInFractalListView;
    private ListView mCustomFractalListView;
    /**
     * Parallel to the list rows: position p in a list shows the fractal whose id is at index p of
     * its array.
     */
    private Integer[] mBuiltInFractalIdArray;
    private Integer[] mCustomFractalIdArray;
    /**
     * Id highlighted in the lists; -1 after a delete, so no row matches.
     */
    private int mSelectedFractalId;
    /**
     * Set while a context menu is built and read when an item is picked; -1 marks the add-button
     * menu, which skips the premium check.
     */
    private int mContextMenuFractalId;
    private ArrayAdapter<Integer> mBuiltInFractalAdapter;
    private ArrayAdapter<Integer> mCustomFractalAdapter;
    private TabHost mTabHost;
    private TextView mHintView;
    private FloatingActionButton mAddButton;

    /**
     * Computes missing built-in thumbnails in the background; getView asks it to move visible rows
     * to the front of its queue.
     */
    private ThumbnailComputer mThumbnailComputer = null;
    /**
     * Row index from the last list context menu; deleteFractal uses it to scroll to the row above
     * the deleted one.
     */
    private int mContextMenuPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when the base class flag mAffinityFinishedOnCreate is set; none of the views
        // or listeners below exist in that case.
        if (mAffinityFinishedOnCreate) return;

        Intent i = getIntent();
        mSelectedFractalId = i.getIntExtra("CURRENT", 0);

        // A pending restore id, set before the editor was started or from its result, wins over
        // the id passed in by the caller.
        if (mSelectedFractalIdToRestore >= 0) {
            mSelectedFractalId = mSelectedFractalIdToRestore;
        }

        setContentView(R.layout.fractal_list);

        initAds(AdsType.BANNER_AND_INTERSTITIAL);

        mBuiltInFractalListView = findViewById(R.id.builtInFractalListView);
        // Each tap maps the row position to a fractal id through the matching array, which
        // onResume fills before the list can be shown.
        mBuiltInFractalListView.setOnItemClickListener(
                (parent, view, position, id) -> select(mBuiltInFractalIdArray[position]));

        mCustomFractalListView = findViewById(R.id.customFractalListView);
        mCustomFractalListView.setOnItemClickListener(
                (parent, view, position, id) -> select(mCustomFractalIdArray[position]));

        registerForContextMenu(mBuiltInFractalListView);
        registerForContextMenu(mCustomFractalListView);

        mHintView = findViewById(R.id.hintText);

        mAddButton = UiTools.createFloatingActionButton(this, R.id.addCustomButton);
        mAddButton.setOnClickListener(v -> onAddButtonClick());

        mTabHost = findViewById(R.id.tabHost);
        mTabHost.setup();

        TabHost.TabSpec ts = mTabHost.newTabSpec(BUILTIN_TAB);
        ts.setContent(R.id.builtInFractalListView);
        ts.setIndicator(getString(R.string.built_in_tab_label));
        mTabHost.addTab(ts);

        ts = mTabHost.newTabSpec(CUSTOM_TAB);
        ts.setContent(R.id.customFractalListView);
        ts.setIndicator(getString(R.string.custom_tab_label));
        mTabHost.addTab(ts);

        MbTabWidget tabWidget = findViewById(android.R.id.tabs);
        tabWidget.init(this, mTabHost, mDensity);

        // Stores the index twice: mCurrentTab drives the add button and hint, mTabToRestore makes
        // the next onResume reopen this tab.
        mTabHost.setOnTabChangedListener(tabId -> {
            mTabToRestore = mCurrentTab = tabId.equals(BUILTIN_TAB) ? 0 : 1;

            updateAddButtonAndHintVisibility();
        });

        // Larger label text on screens with a real size of at least 480 dp.
        int labelStyle = mRealDpSize >= 480 ? R.style.TextAppearance_AppCompat_Large
                : R.style.TextAppearance_AppCompat_Medium;

        // Two iterations, one per tab added above, to style each tab's title text.
        for (int i2 = 0; i2 < 2; i2++) {
            TextView tabLabel = mTabHost.getTabWidget().getChildTabViewAt(i2).findViewById(android.R.id.title);

            tabLabel.setTextAppearance(this, labelStyle);
        }

        TextView textView = findViewById(R.id.title);
        textView.setTextAppearance(this, labelStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 6dp converted to pixels
            int fabElevation = (int) (getResources().getDisplayMetrics().density * 6.0F + 0.5F);

            mAddButton.setCompatElevation(fabElevation);
        }

        // The computer's own callback refreshes only the built-in list, since only built-in rows
        // wait on it.
        mThumbnailComputer = ImageFactory.createThumbnailComputer(
                this, ImageFactory.ThumbnailType.FRACTAL,
                () -> runOnUiThread(() -> mBuiltInFractalAdapter.notifyDataSetChanged()));
    }

    /**
     * The add button and hint appear only on the custom tab (index 1). The hint is hidden once the
     * list is long enough for the screen: more than 3 rows, or more than 2 below 500 dp height, or
     * more than 1 below 360 dp. For example, 2 custom fractals at 450 dp fail all three tests, so
     * the hint shows with only the select text; with 0 fractals the add hint is put in front of
     * it.
     */
    private void updateAddButtonAndHintVisibility() {
        if (mCurrentTab == 0) {
            mAddButton.hide();
            mHintView.setVisibility(View.GONE);
        } else {
            mAddButton.show();

            int customFractalCount = mCustomFractalIdArray.length;

            if (customFractalCount > 3 || mDpHeight < 500 && customFractalCount > 2 ||
                    mDpHeight < 360 && customFractalCount > 1) {
                mHintView.setVisibility(View.GONE);
            } else {
                mHintView.setVisibility(View.VISIBLE);

                mHintView.setText(String.format("%s%s", customFractalCount == 0
                        ? getString(R.string.add_custom_fractal_hint) : "",
                        getString(R.string.select_custom_fractal_hint)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Arrays and adapters are rebuilt on every resume, so fractals added, edited or deleted in
        // the editor appear when it returns.
        mBuiltInFractalIdArray = FractalManager.getBuiltInFractalIdArray();
        mBuiltInFractalAdapter = createAdapter(mBuiltInFractalListView, mBuiltInFractalIdArray);

        mBuiltInFractalListView.setAdapter(mBuiltInFractalAdapter);

        mCustomFractalIdArray = FractalManager.getCustomFractalIdArray();
        mCustomFractalAdapter = createAdapter(mCustomFractalListView, mCustomFractalIdArray);

        mCustomFractalListView.setAdapter(mCustomFractalAdapter);

        ListView selectionListView = null;
        Integer[] selectionIdArray = null;

        // A remembered tab wins; otherwise the tab follows the id range, built-in ids in [0,
        // FIRST_CUSTOM_FRACTAL_ID) and custom ids from that constant up. A negative id changes no
        // tab and selects no row.
        if (mTabToRestore >= 0) {
            mTabHost.setCurrentTab(mTabToRestore);

            mCurrentTab = mTabToRestore;
            if (mCurrentTab == 0) {
                selectionListView = mBuiltInFractalListView;
                selectionIdArray = mBuiltInFractalIdArray;
            } else {
                selectionListView = mCustomFractalListView;
                selectionIdArray = mCustomFractalIdArray;
            }
        } else {
            if (mSelectedFractalId >= 0 && mSelectedFractalId < FractalManager.FIRST_CUSTOM_FRACTAL_ID) {
                selectionListView = mBuiltInFractalListView;
                selectionIdArray = mBuiltInFractalIdArray;

                mTabHost.setCurrentTab(0);

                mTabToRestore = 0;
                mCurrentTab = 0;
            } else if (mSelectedFractalId >= FractalManager.FIRST_CUSTOM_FRACTAL_ID) {
                selectionListView = mCustomFractalListView;
                selectionIdArray = mCustomFractalIdArray;

                mTabHost.setCurrentTab(1);

                mTabToRestore = 1;
                mCurrentTab = 1;
            }
        }

        // Linear search for the selected id; if it is not in the array the position ends at the
        // array length.
        if (selectionListView != null) {
            int itemPosition = 0;
            while (itemPosition < selectionIdArray.length &&
                    mSelectedFractalId != selectionIdArray[itemPosition]) {
                itemPosition++;
            }

            selectionListView.setSelection(itemPosition);
        }

        // Refreshes both lists whenever a stored thumbnail finishes loading; onPause clears this
        // listener, so updates go only to a resumed activity.
        ImageFactory.setOnThumbnailLoadedListener(() -> runOnUiThread(() -> {
            mBuiltInFractalAdapter.notifyDataSetChanged();
            mCustomFractalAdapter.notifyDataSetChanged();
        }));

        if (mThumbnailComputer != null) mThumbnailComputer.resumeComputing();

        updateAddButtonAndHintVisibility();
    }

    @Override
    public void onPremiumEnabled() {
        super.onPremiumEnabled();

        // Premium removes the lock icons on built-in rows, so those rows are redrawn.
        mBuiltInFractalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        ImageFactory.setOnThumbnailLoadedListener(null);
    }

    @Override
    public void finish() {
        _log("FractalListActivity.finish");

        if (mThumbnailComputer != null) mThumbnailComputer.resumeComputing();

        // Clears the static restore state so the next instance uses only its CURRENT extra.
        mSelectedFractalIdToRestore = -1;
        mTabToRestore = -1;

        super.finish();
    }

    @Override
    public void onDestroy() {
        if (mThumbnailComputer != null) mThumbnailComputer.stopComputing();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // onActivityResult runs before onResume, so the fields set here decide which tab and row
        // onResume picks.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_ADD) {
            // For an add or clone, the new fractal's id becomes the highlight; clearing the tab
            // makes onResume pick the tab from the id's range. A missing extra yields -1, which
            // selects nothing.
            mSelectedFractalId = mSelectedFractalIdToRestore = data.getIntExtra("FRACTAL_ID", -1);

            mTabToRestore = -1;
        }
    }

    /**
     * Builds an adapter that fills thumbnail_list_row views for the given ids, reusing convertView
     * when the list hands one back.
     */
    private ArrayAdapter<Integer> createAdapter(final ListView listView, Integer[] fractalIdArray) {
        final LayoutInflater inflater = getLayoutInflater();

        return new ArrayAdapter<Integer>(this, R.layout.thumbnail_list_row, fractalIdArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = inflater.inflate(R.layout.thumbnail_list_row, listView, false);
                }

                TextView textView = row.findViewById(R.id.fracName);

                Fractal fractal = FractalManager.getFractalById(fractalIdArray[position]);

                textView.setText(fractal.name);

                ImageView imageView = row.findViewById(R.id.fracImage);

                // Thumbnail choice: a stored bitmap is stretched to fit; a custom fractal without
                // one gets a fixed icon; a built-in one stays blank until the computer has
                // produced it, at which point a listener redraws the row.
                if (fractal.thumbnailBitmap != null) {
                    // stored/generated thumbnail
                    imageView.setImageBitmap(fractal.thumbnailBitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    if (fractal.type == Fractal.Type.CUSTOM) {
                        // new custom fractal thumbnail
                        imageView.setImageResource(R.drawable.ic_function_variant_white_48dp);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        // new built-in fractal thumbnail
                        imageView.setImageBitmap(null);

                        if (mThumbnailComputer != null) {
                            mThumbnailComputer.moveToFront(
                                    ImageType.FRACTAL_THUMBNAIL, Integer.toString(fractal.fractalId));
                        }
                    }
                }

                // Highlights the row whose id equals mSelectedFractalId; every other row gets the
                // normal background, which also resets recycled rows.
                row.setBackgroundResource(fractal.fractalId == mSelectedFractalId
                        ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

                textView = row.findViewById(R.id.fracDesc);
                View iconPanel = row.findViewById(R.id.lockIconPanel);
                ImageView lockIcon = row.findViewById(R.id.lockIcon);
                TextView dzLock = row.findViewById(R.id.deepZoomLabel);

                // Locked premium fractals show only the lock icon with no description. Otherwise
                // custom descriptions are plain text up to 2 lines and built-in ones are HTML up
                // to 9 lines; built-in fractals with long double support reuse the same icon panel
                // for a zoom icon and a "deep" label.
                if (fractal.isPremium() && !Settings.premium()) {
                    textView.setText("");

                    lockIcon.setImageResource(R.drawable.outline_lock_white_24);
                    dzLock.setVisibility(View.GONE);
                    iconPanel.setVisibility(View.VISIBLE);
                } else {
                    if (fractal.type == Fractal.Type.CUSTOM) {
                        textView.setText(fractal.getDescription());
                        textView.setMaxLines(2);
                    } else {
                        textView.setText(Html.fromHtml(fractal.getDescription()), TextView.BufferType.SPANNABLE);
                        textView.setMaxLines(9);
                    }

                    if (fractal.type == Fractal.Type.BUILTIN && fractal.longDoubleSupported) {
                        lockIcon.setImageResource(R.drawable.outline_zoom_in_white_24);
                        dzLock.setVisibility(View.VISIBLE);
                        dzLock.setText(Html.fromHtml("<small>deep</small>"), TextView.BufferType.SPANNABLE);
                        iconPanel.setVisibility(View.VISIBLE);
                    } else {
                        iconPanel.setVisibility(View.GONE);
                    }
                }

                return row;
            }
        };
    }

    /**
     * Without premium a premium fractal only brings up the premium request. Otherwise the id goes
     * into the activity's own launch intent as the result, and finish is passed as the callback to
     * the interstitial ad call.
     */
    private void select(int selected) {
        Fractal fractal = FractalManager.getFractalById(selected);

        if (Settings.premium() || !fractal.isPremium()) {
            Intent data = getIntent();

            data.putExtra("SELECTED", selected);

            setResult(RESULT_OK, data);

            AdManager.showInterstitialAd(this::finish);
        } else {
            PremiumManager.requestPremium(this, fractal.name + " fractal");
        }
    }

    /**
     * The editor gets FRACTAL_ID -1 for a new fractal, and DEFINITION_TYPE is a boolean that is
     * true only for SIMPLE.
     */
    private void addFractal(Fractal.DefinitionType definitionType) {
        Intent i = new Intent(this, FractalEditor.class);

        i.putExtra("FRACTAL_ID", -1);
        i.putExtra("DEFINITION_TYPE", definitionType == Fractal.DefinitionType.SIMPLE);

        startActivityForResult(i, REQUEST_ADD);
    }

    /**
     * Without premium the menu opens only while no custom fractal exists. The button is registered
     * just for this call and unregistered right after, so the menu comes from a click rather than
     * a long press.
     */
    private void onAddButtonClick() {
        if (Settings.premium() || FractalManager.customFractalCount() == 0) {
            registerForContextMenu(mAddButton);
            openContextMenu(mAddButton);
            unregisterForContextMenu(mAddButton);
        } else {
            PremiumManager.requestPremium(this, "Creating more custom fractal types");
        }
    }

    /**
     * Warns when favorite locations use the fractal; on confirm those locations go first, then the
     * default entry, then the thumbnail and finally the fractal itself.
     */
    private void deleteFractal(final int fractalId) {
        String locationsUsageHint = LocationManager.checkCustomFractalUsage(fractalId);
        String deleteMessage = "Delete fractal?";

        if (locationsUsageHint != null) {
            deleteMessage = String.format(
                    "The fractal is used by your favorite locations (%s). Delete in anyway along with those locations?",
                    locationsUsageHint);
        }

        new AlertDialog.Builder(this)
                .setTitle(FractalManager.getCustomFractal(fractalId).name)
                .setMessage(deleteMessage)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_yes), (dialog, which) -> {
                    if (locationsUsageHint != null) {
                        LocationManager.deleteCustomFractalLocations(fractalId);
                    }

                    LocationManager.deleteDefault(fractalId);

                    // The fractal is looked up before deleteCustomFractal, because the thumbnail
                    // delete takes the Fractal object.
                    Fractal fractal = FractalManager.getFractalById(fractalId);

                    ImageFactory.deleteCustomFractalThumbnail(fractal);

                    FractalManager.deleteCustomFractal(fractalId);

                    mSelectedFractalId = -1;

                    // A fresh array and adapter replace the list's data because the deleted id is
                    // no longer in it.
                    mCustomFractalIdArray = FractalManager.getCustomFractalIdArray();
                    mCustomFractalListView.setAdapter(createAdapter(mCustomFractalListView, mCustomFractalIdArray));

                    // Scrolls to the row above the deleted one; deleting row 3 selects row 2, and
                    // deleting row 0 makes no selection call.
                    if (mContextMenuPosition > 0) mCustomFractalListView.setSelection(mContextMenuPosition - 1);
                })
                .setNegativeButton(getString(R.string.button_no), null)
                .show();
    }

    /**
     * Maps the image status to an action: NO and INCOMPATIBLE show a message, INCOMPLETE asks
     * before saving, and OK saves at once.
     */
    private void saveThumbnail(int fractalId) {
        Fractal fractal = FractalManager.getFractalById(fractalId);

        switch (ThumbnailCreator.getImageStatus(fractal)) {
            case NO:
                UiTools.showDialogMessage(this, "Image not completed.");
                break;
            case INCOMPLETE:
                new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED,
                        "Full quality image not completed.\nCreate a thumbnail anyway?")
                        .setPositiveButton(R.string.button_yes, () -> doSaveThumbnail(fractal))
                        .setNegativeButton(R.string.button_no)
                        .setCancelable(true)
                        .show();
                break;
            case INCOMPATIBLE:
                UiTools.showDialogMessage(this, "Current image does not use this fractal.");
                break;
            case OK:
                doSaveThumbnail(fractal);
                break;
        }
    }

    private void doSaveThumbnail(Fractal fractal) {
        ThumbnailCreator.createFractalThumbnail(fractal);

        // Redraws the custom list so the new thumbnail replaces the placeholder icon.
        mCustomFractalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only list rows supply AdapterContextMenuInfo; the add button passes null, and
        // mContextMenuPosition keeps its last value.
        if (menuInfo != null) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            mContextMenuPosition = info.position;
        }

        Fractal fractal;

        // The menu depends on the view: built-in rows offer view and clone, custom rows add edit,
        // share, delete and thumbnail, and "Clone as advanced" appears only for SIMPLE
        // definitions.
        switch (v.getId()) {
            case R.id.builtInFractalListView:
                mContextMenuFractalId = mBuiltInFractalIdArray[mContextMenuPosition];
                fractal = FractalManager.getFractalById(mContextMenuFractalId);
                menu.setHeaderTitle(fractal.name);

                menu.add(0, MENU_ITEM_DEFINITION, 1, "View definition");
                menu.add(0, MENU_ITEM_CLONE, 2, "Clone");

                if (fractal.definitionType == Fractal.DefinitionType.SIMPLE) {
                    menu.add(0, MENU_ITEM_CLONE_AS_ADVANCED, 3, "Clone as advanced");
                }
                break;

            case R.id.customFractalListView:
                mContextMenuFractalId = mCustomFractalIdArray[mContextMenuPosition];

                fractal = FractalManager.getFractalById(mContextMenuFractalId);
                menu.setHeaderTitle(fractal.name);

                menu.add(0, MENU_ITEM_EDIT, 1, "Edit");
                menu.add(0, MENU_ITEM_SHARE, 2, "Share");
                menu.add(0, MENU_ITEM_CLONE, 3, "Clone");

                if (fractal.definitionType == Fractal.DefinitionType.SIMPLE) {
                    menu.add(0, MENU_ITEM_CLONE_AS_ADVANCED, 4, "Clone as advanced");
                }

                menu.add(0, MENU_ITEM_DELETE, 5, "Delete");
                menu.add(0, MENU_ITEM_SAVE_THUMBNAIL, 6, "Create thumbnail");
                break;

            case R.id.addCustomButton:
                mContextMenuFractalId = -1;

                menu.setHeaderTitle("Choose a definition type");
                menu.add(0, MENU_ITEM_ADD_SIMPLE, 1, "Simple (formula)");
                menu.add(0, MENU_ITEM_ADD_ADVANCED, 2, "Advanced (program)");
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Fractal fractal = null;

        // Any item on a premium fractal is blocked for non-premium users before the switch runs;
        // add-button items carry id -1 and skip this.
        if (mContextMenuFractalId >= 0) {
            fractal = FractalManager.getFractalById(mContextMenuFractalId);

            if (!Settings.premium() && fractal.isPremium()) {
                PremiumManager.requestPremium(this, fractal.name + " fractal");
                return true;
            }
        }

        Intent i;
        Fractal clonedFractal;

        switch (item.getItemId()) {
            // Edit and view definition both open the editor with REQUEST_EDIT and store the id to
            // restore, so onResume returns to the same row.
            case MENU_ITEM_EDIT:
                i = new Intent(this, FractalEditor.class);

                i.putExtra("FRACTAL_ID", mContextMenuFractalId);

                mSelectedFractalId = mSelectedFractalIdToRestore = mContextMenuFractalId;

                startActivityForResult(i, REQUEST_EDIT);
                break;

            case MENU_ITEM_DEFINITION:
                if (fractal != null) {
                    // Built-in fractals with definition type NONE have nothing to open, so a
                    // message is shown instead.
                    if (fractal.definitionType == Fractal.DefinitionType.NONE) {
                        UiTools.showDialogMessage(this,
                                String.format("No definition for built-in fractal '%s'", fractal.name));

                    } else {
                        i = new Intent(this, FractalEditor.class);

                        i.putExtra("FRACTAL_ID", mContextMenuFractalId);

                        mSelectedFractalId = mSelectedFractalIdToRestore = mContextMenuFractalId;

                        startActivityForResult(i, REQUEST_EDIT);
                    }
                }
                break;

            case MENU_ITEM_CLONE:
            case MENU_ITEM_CLONE_AS_ADVANCED:
                // Cloning needs a definition, and it follows the same premium rule as adding. The
                // clone is started with REQUEST_ADD, so a successful result replaces the
                // highlighted source id with the new fractal's id.
                if (fractal != null) {
                    if (fractal.type == Fractal.Type.BUILTIN &&
                            fractal.definitionType == Fractal.DefinitionType.NONE) {
                        UiTools.showDialogMessage(this, String.format(
                                "No definition for built-in fractal '%s' - cannot clone", fractal.name));
                    } else {
                        if (Settings.premium() || FractalManager.customFractalCount() == 0) {
                            i = new Intent(this, FractalEditor.class);
                            i.putExtra("FRACTAL_ID", mContextMenuFractalId);
                            i.putExtra("CLONE", true);

                            if (item.getItemId() == MENU_ITEM_CLONE_AS_ADVANCED) {
                                i.putExtra("CLONE_AS_ADVANCED", true);
                            }

                            mSelectedFractalId = mSelectedFractalIdToRestore = mContextMenuFractalId;

                            startActivityForResult(i, REQUEST_ADD);
                        } else {
                            PremiumManager.requestPremium(this, "Creating more custom fractal types");
                        }
                    }
                }
                break;

            case MENU_ITEM_SHARE:
                // This item exists only in the custom-list menu, so the id is looked up among
                // custom fractals and passed to the JSON share helper.
                clonedFractal = FractalManager.getCustomFractal(mContextMenuFractalId);

                JSONShare.shareCustomContent(this, JSONShare.ContentType.FRACTAL_TYPE, clonedFractal);
                break;

            case MENU_ITEM_DELETE:
                deleteFractal(mContextMenuFractalId);
                break;

            case MENU_ITEM_ADD_SIMPLE:
                addFractal(Fractal.DefinitionType.SIMPLE);
                break;
            case MENU_ITEM_ADD_ADVANCED:
                addFractal(Fractal.DefinitionType.ADVANCED);
                break;

            case MENU_ITEM_SAVE_THUMBNAIL:
                saveThumbnail(mContextMenuFractalId);
                break;
        }
        // Returns true for every item, marking the selection as handled here.
        return true;
    }
}
