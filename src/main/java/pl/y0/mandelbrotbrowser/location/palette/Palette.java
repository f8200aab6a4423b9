/*
 * Holds a color palette as ten fixed slots, each either a 24-bit RGB color or the EMPTY_ENTRY
 * marker, and converts it to the forms the rest of the app uses. Slot order matters: slot 0 must
 * be filled, and every gradient runs from one filled slot to the next, with the last filled slot
 * blending back into slot 0. pack and unpack turn the slots into a dot-separated string, which
 * toJSON and fromJSON store next to the id and name. getPaletteData flattens the slots into an int
 * array, and createBitmap and drawPreview render the same wrap-around gradient, horizontally into
 * a bitmap or vertically onto a canvas.
 */
package pl.y0.mandelbrotbrowser.location.palette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import org.json.JSONException;
import org.json.JSONObject;

import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.compute.LongDouble;

public class Palette implements JSONShare.JSONable
{
    /**
     * Sits one above the largest 24-bit color, so it can never equal an entry stored through
     * setEntry or unpack, since both mask to 0xffffff.
     */
    public static final int EMPTY_ENTRY = 1 << 24;

    public static final int NUM_ENTRIES = 10;
    /**
     * Scale for the position column of getPaletteData: slot i maps to i * LENGTH / NUM_ENTRIES, so
     * slot 7 becomes 140.
     */
    public static final int LENGTH = 200;
    private static final String JSON_PALETTE_ID = "paletteId";
    private static final String JSON_NAME = "name";
    private static final String JSON_ENTRIES = "entries";

    public int paletteId;
    public int order;
    public String paletteName;

    private int mEntries[];
    /**
     * Only the constructor, isChanged and setChanged touch this flag within this class.
     */
    private boolean mChanged;

    private Bitmap mBitmap;
    private Paint mPreviewPaint;
    private Rect mPreviewRect;

    @Override
    public String getName()
    {
        return paletteName;
    }

    /**
     * Starts with every slot empty, which validate rejects, so a caller must fill it through
     * setDefault, unpack or setEntry before packing it or reading its palette data.
     */
    Palette(int paletteId, String paletteName)
    {
        this.paletteId = paletteId;
        this.paletteName = paletteName;

        mEntries = new int[NUM_ENTRIES];
        for ( int i=0; i<NUM_ENTRIES; i++ )
            mEntries[i] = EMPTY_ENTRY;

        mPreviewPaint = new Paint();
        mPreviewRect = new Rect();

        mChanged = false;
    }

    public boolean isChanged()
    {
        return mChanged;
    }

    public void setChanged( boolean changed )
    {
        mChanged = changed;
    }

    public boolean isCustom()
    {
        return PaletteManager.isPaletteCustom( paletteId );
    }

    /**
     * Copies the id, name and slot colors only; order, the changed flag and any bitmap keep their
     * defaults in the new object.
     */
    public Palette copy()
    {
        Palette p = new Palette( paletteId, paletteName);
        System.arraycopy(mEntries, 0, p.mEntries, 0, NUM_ENTRIES);

        return p;
    }

    /**
     * Black in slot 0 and white in slot 7 is the smallest layout that passes validate.
     */
    public void setDefault()
    {
        for ( int i=0; i<NUM_ENTRIES; i++ )
            mEntries[i] = EMPTY_ENTRY;
        setEntry( 0, Color.rgb(0,0,0) );
        setEntry( 7, Color.rgb(255,255,255) );
    }

    /**
     * Enforces the two rules that pack and getPaletteData depend on: slot 0 is filled, and at
     * least one more slot is filled.
     */
    private void validate()
    {
        if ( isEmpty( 0 ) )
            throw new RuntimeException("Illegal Palette - first entry is empty" );

        boolean hasNonEmpty = false;

        for ( int i=1; i<NUM_ENTRIES; i++ )
        {
            if ( !isEmpty( i ) )
            {
                hasNonEmpty = true;
                break;
            }
        }

        if ( !hasNonEmpty )
            throw new RuntimeException( "Illegal Palette - only one entry" );
    }

    public boolean isEmpty( int entryNum )
    {
        return mEntries[entryNum] == EMPTY_ENTRY;
    }

    public void setEntry( int entryNum, int color )
    {
        // Drops the alpha byte so the stored value stays within 24 bits and distinct from
        // EMPTY_ENTRY.
        mEntries[entryNum] = color & 0xffffff;
    }

    public void deleteEntry( int entryNum )
    {
        mEntries[entryNum] = EMPTY_ENTRY;
    }

    public int getEntry( int entryNum )
    {
        return mEntries[entryNum];
    }

    /**
     * Scans down from the top slot and returns -1 when every slot is empty.
     */
    public int getLastEntry()
    {
        int last = NUM_ENTRIES-1;
        while ( last >= 0 && isEmpty( last ) )
            last--;
        return last;
    }

    public int getNumEntries()
    {
        int num = 0;
        for ( int i=0; i<NUM_ENTRIES; i++ )
        {
            if ( !isEmpty( i ) )
                ++num;
        }

        return num;
    }

    /**
     * Always yields exactly ten fields joined by nine dots, with empty slots as empty fields; with
     * slots 0 and 7 filled the output is the packed black, seven dots, the packed white and two
     * more dots.
     */
    public String pack()
    {
        validate();

        StringBuilder sb = new StringBuilder();

        sb.append(LongDouble.packLong(mEntries[0]));

        for ( int i=1; i<NUM_ENTRIES; i++ )
        {
            sb.append(".");

            if ( !isEmpty( i ) )
                sb.append(LongDouble.packLong(mEntries[i]));
        }

        return sb.toString();
    }

    public void unpack(String s)
    {
        try
        {
            // The -1 limit keeps trailing empty fields, so a string that ends in empty slots still
            // splits into ten parts.
            String[] sp = s.split( "\\.", -1 );
            if ( sp.length != NUM_ENTRIES )
                throw new Exception( "invalid palette string" );

            int num = 0;

            for ( int i=0; i<NUM_ENTRIES; i++ )
            {
                if ( !(sp[i].equals( "" )) )
                {
                    num++;
                    mEntries[i] = (int)(LongDouble.unpackLong( sp[i] ) & 0xffffff);
                }
                else
                {
                    mEntries[i] = EMPTY_ENTRY;
                }
            }

            // Fewer than two filled slots is treated the same as a malformed string.
            if(num < 2)
                throw new Exception( "not enough entries" );
        }
        catch (Exception e)
        {
            // Every failure, including a throw from unpackLong, discards the partly unpacked slots
            // and resets to the black-to-white default.
            setDefault();
        }
    }

    public int[] getPaletteData()
    {
        validate();

        int pos = 0;
        // Four ints per filled slot (red, green, blue, position) plus one -1 terminator; black in
        // slot 0 and white in slot 7 give 0,0,0,0, 255,255,255,140, -1.
        int[] rgba = new int[getNumEntries() * 4 + 1];
        for ( int i=0; i<NUM_ENTRIES; i++ )
        {
            if ( !isEmpty( i ) )
            {
                int red   = (mEntries[i] >> 16) & 0xFF;
                int green = (mEntries[i] >> 8) & 0xFF;
                int blue  = mEntries[i] & 0xFF;

                rgba[pos++] = red;
                rgba[pos++] = green;
                rgba[pos++] = blue;

                rgba[pos++] = (i * Palette.LENGTH) / Palette.NUM_ENTRIES;
            }
        }

        rgba[pos] = -1;

        return rgba;
    }

    /**
     * Mixes each channel linearly: f = 0 gives c1, f = 1 gives c2, and f = 0.5 between black and
     * white gives 128 (127.5 rounded). Alpha is forced to 255 because entries carry none.
     */
    public static int blendColors(int c1, int c2, float f )
    {
        float f1 = 1.f - f;
        int r = Math.round( ((c1>>16)&0xff) * f1 + ((c2>>16)&0xff) * f );
        int g = Math.round( ((c1>>8)&0xff) * f1 + ((c2>>8)&0xff) * f );
        int b = Math.round( (c1&0xff) * f1 + (c2&0xff) * f );

        return Color.argb( 255, r, g, b );
    }

    public void createBitmap( int w, int h )
    {
        mBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );

        int e = 0;

        // Walks the filled slots starting from slot 0; each segment spans from its slot's x to the
        // next filled slot's x. With w = 100 and slots 0 and 7 filled, x 0 to 69 runs black to
        // white and x 70 to 99 runs white back to black.
        while ( e < NUM_ENTRIES )
        {
            // find next non-empty entry
            int ne = e+1;

            while ( ne < NUM_ENTRIES && isEmpty( ne ) )
                ne++;
            // No later filled slot: wrap to slot 0, run this segment to the right edge and stop
            // after it.
            if ( ne == NUM_ENTRIES )
                ne = 0;

            int x1 = w * e / NUM_ENTRIES;
            int x2;
            if ( ne == 0 )
                x2 = w;
            else
                x2 = w * ne / NUM_ENTRIES;

            for ( int x=x1; x<x2; x++ )
            {
                float m = (float)(x-x1) / (float)(x2-x1);
                int c = blendColors( mEntries[e], mEntries[ne], m );

                for ( int y=0; y<h; y++ )
                    mBitmap.setPixel( x, y, c );
            }

            if ( ne == 0 )
                break;

            e = ne;
        }
    }

    public void setBitmap( Bitmap b )
    {
        mBitmap = b;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Uses the same segment walk as createBitmap, but along the height, painting each segment as a
     * clamped vertical LinearGradient; mPreviewPaint and mPreviewRect are reused on every call
     * rather than allocated per draw.
     */
    public void drawPreview(Canvas canvas, int x, int y, int w, int h)
    {
        int e = 0;

        while ( e < NUM_ENTRIES )
        {
            // find next non-empty entry
            int ne = e+1;

            while ( ne < NUM_ENTRIES && isEmpty( ne ) )
                ne++;
            if ( ne == NUM_ENTRIES )
                ne = 0;

            int y1 = h * e / NUM_ENTRIES;
            int y2;
            if ( ne == 0 )
                y2 = h;
            else
                y2 = h * ne / NUM_ENTRIES;

            int color1 = mEntries[e];
            int color2 = mEntries[ne];

            // OR-ing in 0xff000000 makes the stored 24-bit colors opaque; without it their alpha
            // would be 0 and they would draw fully transparent.
            LinearGradient lg = new LinearGradient(x, y+y1, x, y+y2,
                    color1 | 0xff000000,
                    color2 | 0xff000000,
                    Shader.TileMode.CLAMP);

            mPreviewPaint.setShader(lg);
            mPreviewRect.set( x, y+y1, x+w, y+y2 );
            canvas.drawRect(mPreviewRect, mPreviewPaint);

            if ( ne == 0 )
                break;

            e = ne;
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject o = new JSONObject();

        o.put(JSON_PALETTE_ID, paletteId);
        o.put(JSON_NAME, paletteName);
        // pack runs validate, so an invalid palette makes toJSON throw a RuntimeException rather
        // than a JSONException.
        o.put(JSON_ENTRIES, pack());

        return o;
    }

    public static Palette fromJSON(JSONObject o) throws JSONException
    {
        int paletteId = o.getInt(JSON_PALETTE_ID);
        String paletteName = o.getString(JSON_NAME);

        Palette p = new Palette(paletteId, paletteName);

        String entries = o.getString(JSON_ENTRIES);
        // A bad entries string does not throw here; unpack falls back to the default layout.
        p.unpack(entries);

        return p;
    }

    public static float averageLuminance(int color)
    {
        float r = (color >> 16) & 0xff;
        float g = (color >> 8) & 0xff;
        float b = color & 0xff;

        // The weights sum to 1, so the result runs from 0 for black to 1 for white; pure green
        // gives 0.58.
        return (r * 0.3f + g * 0.58f + b * 0.12f) / 255;
    }
}
