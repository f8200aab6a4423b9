/*
 * Activity that edits a single palette: it loads an existing palette as a copy, or starts a new
 * one from defaults or from a packed clone string, lets the user change, delete or randomize
 * slots, and writes the result back to PaletteManager only on save. The working Palette is held in
 * a static field, so it survives a recreation of the activity, and finish drops it. Slot colors
 * are edited through ColorPicker, started for a result. Each change calls invalidate so the
 * preview, slot and delete-button views redraw from the shared palette. Saving checks the name,
 * the entry count and name clashes before it hands the palette over and returns its id.
 */
package pl.y0.mandelbrotbrowser.location.palette;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;
import java.util.Random;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class PaletteEditor extends BaseActivity
{
    public static final String PALETTE_ID_KEY = "PALETTE_ID";
    public static final String CLONE_KEY = "CLONE";
    public static final String CLONE_NAME_KEY = "CLONE_NAME";

    Palette mPalette = null;
    private boolean mPaletteChanged = false;
    private EditText mNameEditText;
    private boolean mNewPalette;
    /**
     * Static, so an in-progress edit outlives a recreation of this activity: onCreate reuses it
     * when it is set, and finish clears it so the next editor session starts fresh.
     */
    private static Palette mPaletteToRestore = null;
    private Random mRandom;
    private PalettePreview mPalettePreview;
    private PaletteSlots mPaletteSlots;
    private DeleteButtons mDeleteButtons;

    /**
     * Static for the same reason: the slot chosen in changeEntry must still be known when
     * onActivityResult arrives, possibly in a new instance.
     */
    private static int mEntrySelectedForChange = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        if ( mAffinityFinishedOnCreate  )
            return;

        setContentView(R.layout.palette_editor);

        initAds(AdsType.BANNER_AND_INTERSTITIAL);

        mRandom = new Random();

        Intent intent = getIntent();
        int paletteId = intent.getIntExtra( PALETTE_ID_KEY, -1 );
        // A missing PALETTE_ID extra means a new palette is created.
        mNewPalette = paletteId == -1;

        if ( mPaletteToRestore != null )
        {
            mPalette = mPaletteToRestore;
        }
        else
        {
            if ( mNewPalette )
            {
                // The default name counts from 1: id 1000 gives "palette 1" and id 1004 gives
                // "palette 5".
                paletteId = PaletteManager.getNextPaletteId();
                // custom palette ids start at 1000
                mPalette = new Palette(paletteId, String.format(Locale.US, "palette %d", paletteId - 1000 + 1));

                if ( intent.hasExtra( CLONE_KEY ) )
                {
                    String clonePalette64 = intent.getStringExtra( CLONE_KEY );
                    // unpack never throws, so a malformed clone string leaves the black-to-white
                    // default.
                    mPalette.unpack(clonePalette64);
                    if ( intent.hasExtra( CLONE_NAME_KEY ) )
                        mPalette.paletteName = PaletteManager.cloneName( intent.getStringExtra( CLONE_NAME_KEY ) );
                }
                else
                {
                    mPalette.setDefault();
                }
            }
            else
            {
                // Edits a copy, so the palette held by PaletteManager stays untouched until save.
                mPalette = PaletteManager.getPalette( paletteId ).copy();
            }

            mPaletteToRestore = mPalette;
        }

        mNameEditText = (EditText)findViewById(R.id.nameEditText);
        mNameEditText.setText(mPalette.paletteName);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mPalettePreview = findViewById(R.id.palettePreview);
        mPalettePreview.init(this, getResources().getConfiguration().orientation);

        mPaletteSlots = findViewById(R.id.paletteSlots);
        mPaletteSlots.init(this, getResources().getConfiguration().orientation);

        mDeleteButtons = findViewById(R.id.deleteButtons);
        mDeleteButtons.init(this, getResources().getConfiguration().orientation);

        View randomizeButton = findViewById(R.id.randomizeButton);
        randomizeButton.setOnClickListener(view -> randomize());

        Button saveButton = (Button)findViewById(R.id.saveButton);
        saveButton.setOnClickListener(view -> savePalette());
    }

    @Override
    public void finish()
    {
        mPaletteToRestore = null;

        super.finish();
    }

    private void invalidate()
    {
        mPalettePreview.invalidate();
        mPaletteSlots.invalidate();
        mDeleteButtons.invalidate();
    }

    /**
     * Passes the current color only for a filled slot, so the picker gets no COLOR extra for an
     * empty one; the slot index is remembered for onActivityResult.
     */
    void changeEntry(int entryNum)
    {
        Intent intent = new Intent( this, ColorPicker.class );
        if ( !mPalette.isEmpty( entryNum ) )
            intent.putExtra( "COLOR", mPalette.getEntry( entryNum ) );
        startActivityForResult( intent, 0 );
        mEntrySelectedForChange = entryNum;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if ( resultCode == RESULT_OK )
        {
            // -1 stands for a missing COLOR extra, so only non-negative values are applied, and a
            // color equal to the current entry leaves the changed flag alone.
            int color = data.getIntExtra( "COLOR", -1 );
            if ( color > -1 )
            {
                if ( color != mPalette.getEntry( mEntrySelectedForChange ) )
                {
                    mPalette.setEntry( mEntrySelectedForChange, color );
                    invalidate();
                    mPaletteChanged = true;
                }
            }
        }
    }

    void deleteEntry(int entryNum)
    {
        mPalette.deleteEntry( entryNum );
        invalidate();
        mPaletteChanged = true;
    }

    /**
     * Runs three checks, each of which shows a dialog and returns: a blank trimmed name, fewer
     * than two filled slots, and a custom palette with the same name but a different id. Keeping
     * the palette's own current name passes because the ids match.
     */
    private void savePalette()
    {
        String pn = mNameEditText.getText().toString().trim();

        if ( pn.equals("" ) )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( this )
                    .setMessage("Please enter a name for the palette." )
                    .setCancelable( true )
                    .setNegativeButton( getString( R.string.button_ok ), null);
            builder.show();
            return;
        }

        if ( mPalette.getNumEntries() < 2 )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( this )
                    .setMessage("A palette needs at least two entries. Please add one." )
                    .setCancelable( true )
                    .setNegativeButton( getString( R.string.button_ok ), null);
            builder.show();
            return;
        }

        Palette existing = PaletteManager.findCustomPaletteByName( pn );
        if ( existing != null && existing.paletteId != mPalette.paletteId )
        {
            UiTools.showDialogMessage(this, String.format("Custom palette '%s' already exists. Please enter another name.", pn ) );
            mNameEditText.requestFocus();
            return;
        }

        doSavePalette();
    }

    private void doSavePalette()
    {
        String cn = mNameEditText.getText().toString().trim();

        mPaletteChanged = true;

        if ( !mPalette.paletteName.equals( cn ) || mPaletteChanged || mNewPalette )
        {
            mPalette.paletteName = cn;

            if ( mPaletteChanged || mNewPalette )
                mPalette.setChanged( true );

            PaletteManager.addCustomPalette( mPalette );
        }

        Intent intent = getIntent();
        // The caller gets the saved palette's id under PALETTE_ID_KEY, which also covers new
        // palettes whose id was assigned in onCreate.
        intent.putExtra( PALETTE_ID_KEY, mPalette.paletteId );
        setResult( RESULT_OK, intent );
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Unsaved changes bring up a leave confirmation unless it has been switched off. Ticking
        // the checkbox and choosing Leave switches it off for later, and Cancel keeps the editor
        // open. Without changes, or with the warning off, the activity finishes directly.
        if ( mPaletteChanged )
        {
            if (DialogBuilder.needShowWarning( DialogBuilder.Warning.CHANGED_PALETTE_LEAVE))
            {
                DialogBuilder db = new DialogBuilder( this, DialogBuilder.Warning.CHANGED_PALETTE_LEAVE );

                db
                        .setCheckbox()
                        .setMessage( "The palette has been changed.\nLeave without saving?" )
                        .setCancelable( true )
                        .setPositiveButton("Leave", (dialog, id) ->
                        {
                            if ( db.getCheckboxStatus() )
                                DialogBuilder.doNotShowWarningAgain( DialogBuilder.Warning.CHANGED_PALETTE_LEAVE );
                            finish();
                        })
                        .setNegativeButton( getString( R.string.button_cancel ), null)
                        .show();
                return;
            }
        }

        finish();
    }

    /**
     * Hues run from 0 to 6, so the distance wraps around the circle: 0.5 and 5.5 are 1 apart, not
     * 5. A negative hue is the -99 marker for "not picked yet", and the 9999 result lets any hue
     * pass the comparison.
     */
    private float hueDistance(float h1, float h2)
    {
        if ( h1 < 0 || h2 < 0 )
            return 9999.f;
        float h = h1 - h2;
        return Math.min( Math.abs( h ), 6.f - Math.abs( h ) );
    }

    private void randomize()
    {
        int numEntries;
        float r;
        int[] slots;

        // Picks slot positions: always starts at 0, then steps by 1, 2, 3, 4 or 5 with chances of
        // 10, 30, 30, 20 and 10 percent. The largest step is 5, so at least two slots are always
        // chosen, which meets validate's rules. Steps of 3, 4 and 5 give slots 0, 3 and 7.
        slots = new int[Palette.NUM_ENTRIES];
        numEntries = 0;
        int i = 0;
        while ( i < Palette.NUM_ENTRIES )
        {
            slots[numEntries++] = i;
            r = mRandom.nextFloat();
            if ( r < 0.1f )
                i++;
            else if ( r < 0.4f )
                i+=2;
            else if ( r < 0.7f )
                i+=3;
            else if ( r < 0.9f )
                i+=4;
            else
                i+=5;
        }

        // Clears every slot so that slots not chosen above end up empty.
        for (i=0; i<Palette.NUM_ENTRIES; i++)
        {
            mPalette.deleteEntry(i);
        }

        float h = -99.f, s, v;
        float lastV = -99.f, firstV = -99.f, lastH = -99.f, firstH = -99.f;

        for ( i=0; i<numEntries; i++ )
        {
            int entry = slots[i];

            // pick a hue that is different than last hue by at least 1

            do
            {
                // The last color is also kept away from the first one, because the gradient wraps
                // from the last filled slot back to slot 0.
                h = mRandom.nextFloat() * 6.f;
            }
            while ( hueDistance(h, lastH)<1.f || (i==numEntries-1 && hueDistance(h, firstH)<1.f) );

            if ( i == 0 )
                firstH = h;

            // pick saturation - most values should be high (1.0), but sometimes lower (towards 0.0)
            if ( mRandom.nextFloat() < 0.5f)
                s = 1.f;
            else
                s = (float)Math.pow(mRandom.nextFloat(), 0.5);

            // pick value/luminance that is different than last value by at least 0.15
            do
            {
                // Squaring a uniform draw pulls it toward 0, so values cluster near 0.5 and rarely
                // reach 0 or 1; each side of 0.5 is picked with equal odds.
                if ( mRandom.nextFloat() < 0.5f )
                    v = 0.5f + 0.5f * (float)Math.pow(mRandom.nextFloat(), 2);
                else
                    v = 0.5f - 0.5f * (float)Math.pow(mRandom.nextFloat(), 2);
            }
            while (Math.abs(v - lastV) < 0.15f || (i==numEntries-1 && Math.abs(v - firstV) < 0.15f));

            if ( i == 0 )
                firstV = v;

            mPalette.setEntry(entry, ColorPicker.hslToColor( h, s, v ));

            lastV = v;
            lastH = h;
        }

        mPaletteChanged = true;
        invalidate();
    }

    private void sharePalette()
    {
        // This check guards pack, whose validate would otherwise throw; the shared text is the
        // packed slot string, a "|" and the trimmed name from the edit box, which may not have
        // been saved yet.
        if ( mPalette.getNumEntries() < 2 )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( this )
                    .setMessage("A palette needs at least two entries. Please add one." )
                    .setCancelable( true )
                    .setNegativeButton( getString( R.string.button_ok ), null);
            builder.show();
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                            mPalette.pack()
                            + "|"
                            + mNameEditText.getText().toString().trim()
        );
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, "Share the palette"));
    }
}
