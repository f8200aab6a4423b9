/*
 * Menu popup that stacks rows in a table inside the popup content: subtitles, plain, checkbox and
 * radio-button items, separators and blanks appear in the order they are added. Items are also
 * kept in a map by ID, and each per-item setter looks the ID up and does nothing when it is
 * unknown. A repeated ID maps to the latest row while the earlier row stays on screen. Row taps
 * and long presses go through onItemClicked and onItemLongClicked, which dismiss the popup and
 * then pass the ID to the registered listener. forceMediumFont is read while each item is built,
 * so it affects only items added afterwards.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

import pl.y0.mandelbrotbrowser.R;

public class MenuPopupWindow extends MbPopupWindow {
    private OnItemClickListener     mOnItemClickListener = null;
    private OnItemClickListener     mOnItemLongClickListener = null;
    /**
     * Cleared by setNoDismissOnItemClickListener; no method here sets it back to true.
     */
    private boolean                 mDismissOnItemClick = true;
    /**
     * Keyed by item ID. addSubtitle(title) stores under ID 0, so it replaces any earlier map entry
     * with that ID.
     */
    private HashMap<Integer,Item>   mItems = new HashMap<>();
    private TableLayout             mTableLayout;
    private boolean                 mShowIcons;
    private boolean                 mForceMediumFont;

    public enum ItemType { SUBTITLE, PLAIN, CHECKBOX, RADIOBUTTON }

    /**
     * One menu row inflated from menu_item, holding its text, icon and lock icon, plus a visible
     * check box for CHECKBOX items.
     */
    private class Item {
        private ItemType  mItemType;
        private TableRow  mTableRow;
        private TextView  mTextView;
        private ImageView mIconView;
        private ImageView mLockIcon;
        private CheckBox  mCheckBox = null;
        private RadioButton mRadioButton = null;
        private boolean   mEnabled = true;
        private boolean   mLocked = false;

        /**
         * One click listener is shared by the row, its text, the check box and, when icons are
         * shown, the icon. Subtitles get none, so they ignore taps.
         */
        Item(ItemType itemType, final int itemID, CharSequence title ) {
            mItemType= itemType;
            mTableRow = (TableRow)View.inflate(mContext, R.layout.menu_item, null);
            mTextView = (TextView)mTableRow.findViewById( R.id.title );
            mLockIcon = (ImageView)mTableRow.findViewById( R.id.lockIcon );
            mTextView.setText( title );

            View.OnClickListener clickListener = null;
            if( itemType != ItemType.SUBTITLE ) {
                clickListener = v -> {
                    if(mEnabled) {
                        // Taps on the row, text or icon toggle the check box by hand. A tap on the
                        // check box itself has already toggled it, and toggling again would undo
                        // it. A disabled check box is left as is, yet the click is still reported.
                        if ( mItemType == ItemType.CHECKBOX && mCheckBox.isEnabled() && !(v instanceof CheckBox) ) {
                            mCheckBox.toggle();
                        }
                        onItemClicked(itemID);
                    }
                };
            }

            mTableRow.setOnClickListener(clickListener);
            if( itemType == ItemType.SUBTITLE ) {
                mTextView.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Small);
                mTextView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                ViewGroup.LayoutParams layoutParams = mTextView.getLayoutParams();
                layoutParams.width = 0;
                mTextView.setLayoutParams(layoutParams);
            } else {
                if( mForceMediumFont ) {
                    mTextView.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Medium);
                    mTextView.setTextColor(Color.WHITE);
                }
                mTextView.setOnClickListener(clickListener);
            }

            mIconView = (ImageView) mTableRow.findViewById(R.id.icon);
            // Hidden until addItem gets a nonzero icon ID or one of the setIcon methods runs.
            mIconView.setVisibility(View.GONE);
            if( mShowIcons && itemType != ItemType.SUBTITLE ) mIconView.setOnClickListener(clickListener);

            switch ( itemType ) {
                case SUBTITLE: break;
                case PLAIN: break;
                case CHECKBOX: {
                    mCheckBox = (CheckBox) mTableRow.findViewById(R.id.checkBox);
                    mCheckBox.setVisibility(View.VISIBLE);
                    mCheckBox.setOnClickListener( clickListener );

                    break;
                }
                case RADIOBUTTON: {
                    break;
                }
            }
        }

        /**
         * Subtitles ignore this. Enabling resets the text to white, replacing any color from
         * setItemTextColor. Disabling dims the text to dark grey and the icon to a quarter
         * opacity, and a disabled item's click listener then does nothing.
         */
        private void setEnabled( boolean enabled ) {
            if( mItemType == ItemType.SUBTITLE ) return;
            mEnabled = enabled;
            if( mShowIcons ) mIconView.setAlpha( mEnabled ? 1.f : 0.25f );
            mTextView.setTextColor( mEnabled ? Color.WHITE : 0xff404040 );
            if( mCheckBox != null ) mCheckBox.setEnabled( mEnabled );
            if( mRadioButton != null ) mRadioButton.setEnabled( mEnabled );
            // A locked item shows its lock only while enabled, so a disabled one cannot be tapped
            // through the lock icon.
            if( mLocked ) mLockIcon.setVisibility( mEnabled ? View.VISIBLE : View.INVISIBLE );
        }
        /**
         * Swaps the check control for the lock icon; nothing in this class clears mLocked again.
         */
        private void setLocked() {
            mLocked = true;
            if( mCheckBox != null ) mCheckBox.setVisibility( View.GONE );
            if( mRadioButton != null ) mRadioButton.setVisibility( View.GONE );
            mLockIcon.setVisibility( View.VISIBLE );
        }

    }
            
    public MenuPopupWindow(Context context, boolean showIcons ) {
        this( context, showIcons, false );
    }

    public MenuPopupWindow(Context context, boolean showIcons, boolean withBackground ) {
        super(context, R.layout.menu_window );
        // Without a background, the full-window frame is made transparent, so only the menu
        // content itself is colored.
        if( !withBackground ) setBackgroundColor(0);
        mShowIcons = showIcons;
        mTableLayout = (TableLayout)mContentView.findViewById(R.id.table);
    }
    /**
     * Must be called before adding items; rows built earlier keep their appearance.
     */
    public void forceMediumFont() {
        mForceMediumFont = true;
    }
    public void setOnItemClickListener( final OnItemClickListener onItemClickListener ) {
        mOnItemClickListener = onItemClickListener;
    }
    public void setNoDismissOnItemClickListener( final OnItemClickListener onItemClickListener  ) {
        mOnItemClickListener = onItemClickListener;
        mDismissOnItemClick = false;
    }
    public void setOnItemLongClickListener( final OnItemClickListener onItemClickListener ) {
        mOnItemLongClickListener = onItemClickListener;
    }

    public void addSubtitle( CharSequence title ) {
        addItem( ItemType.SUBTITLE, 0, title, 0 );
    }
    public void addSubtitle( int itemID, CharSequence title ) {
        addItem ( ItemType.SUBTITLE, itemID, title, 0 );
    }
    public void addItem( ItemType itemType, final int itemID, CharSequence title ) {
        addItem ( itemType,  itemID, title, 0 );
    }
    /**
     * An iconID of 0 leaves the icon hidden. The row goes into the map and at the end of the
     * table, so rows show in call order.
     */
    public void addItem( ItemType itemType, final int itemID, CharSequence title, int iconID ) {
        Item item = new Item(itemType, itemID, title);
        if( iconID != 0 ) {
            item.mIconView.setImageResource(iconID);
            item.mIconView.setVisibility(View.VISIBLE);
        }
        mItems.put( itemID, item );
        mTableLayout.addView(item.mTableRow);
    }

    /**
     * Separators and blanks have no ID, so the per-item methods cannot change or hide them later.
     */
    public void addSeparator() {
        mTableLayout.addView( View.inflate(mContext, R.layout.menu_separator, null) );
    }
    public void addBlank() {
        mTableLayout.addView( View.inflate(mContext, R.layout.menu_blank, null) );
    }

    public void setIconResource( int itemID, int iconID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.mIconView.setImageResource(iconID);
            item.mIconView.setVisibility( View.VISIBLE );
        }
    }
    public void setIconDrawable( int itemID, Drawable drawable ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.mIconView.setImageDrawable(drawable);
            item.mIconView.setVisibility( View.VISIBLE );
        }
    }
    public void setEmptyIcon( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.mIconView.setImageDrawable(null);
            item.mIconView.setVisibility( View.VISIBLE );
        }
    }

    public void setSpannedText( int itemID, Spanned spanned ) {
        Item item = mItems.get(itemID);
        if( item != null ) item.mTextView.setText(spanned, TextView.BufferType.SPANNABLE);
    }
    /**
     * Does nothing if the item's layout has no newContainer view; otherwise it shows that view
     * with a small "new" text.
     */
    public void setNewLabel( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            View newContainer = item.mTableRow.findViewById( R.id.newContainer );
            if( newContainer != null ) {
                newContainer.setVisibility( View.VISIBLE );
                TextView newLabel = (TextView) item.mTableRow.findViewById( R.id.newLabel );
                newLabel.setText( Html.fromHtml("<small>new</small>"), TextView.BufferType.SPANNABLE);
            }
        }
    }

    public void setItemTextColor( int itemID, int color ) {
        Item item = mItems.get(itemID);
        if( item != null ) item.mTextView.setTextColor( color );
    }
    /**
     * GONE takes the row out of layout, so the table closes the gap.
     */
    public void hideItem( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) item.mTableRow.setVisibility( View.GONE );
    }
    public void showItem( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) item.mTableRow.setVisibility( View.VISIBLE );
    }
    public void disableItem( int itemID ) {
        setItemEnabled( itemID, false );
    }
    public void setItemEnabled( int itemID, boolean enabled ) {
        Item item = mItems.get(itemID);
        if( item != null ) item.setEnabled(enabled);
    }
    /**
     * Runs after the next layout pass so the row's position and the heights are known, and only
     * when the content root is a ScrollView. For an item at y 900 that is 50 high, in an 800-high
     * popup, 900 exceeds 700, so the view scrolls to 500 and the row lands mid-popup. Rows above
     * that threshold leave the scroll unchanged.
     */
    public void scrollToItem( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null && mContentView instanceof ScrollView) {
            mContentView.post(() -> {
                int itemY = (int) item.mTableRow.getY();
                int itemH = item.mTableRow.getHeight();
                int popupH = mContentView.getHeight();
                if( itemY > popupH - itemH * 2 ) {
                    ((ScrollView) mContentView).scrollTo(0, itemY - popupH / 2);
                }
            });
        }
    }
    /**
     * Changes only the check box; the row stays enabled and still reports clicks, without
     * toggling.
     */
    public void setCheckboxEnabled(int itemID, boolean enable ) {
        Item item = mItems.get(itemID);
        if( item != null && item.mItemType == ItemType.CHECKBOX ) {
            item.mCheckBox.setEnabled(enable);
        }
    }
    public void setItemChecked( int itemID ) {
        setItemChecked( itemID, true );
    }
    /**
     * Check boxes take the state directly. PLAIN and RADIOBUTTON rows show it as the selection
     * background color, which is cleared to 0 when unchecked.
     */
    public void setItemChecked( int itemID, boolean checked ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            if( item.mCheckBox != null ) {
                item.mCheckBox.setChecked(checked);
            }
            if( item.mRadioButton != null ) {
                item.mRadioButton.setChecked(checked);
            }
            switch (item.mItemType ) {
                case RADIOBUTTON:
                case PLAIN:
                    item.mTableRow.setBackgroundColor(
                            checked ? mContext.getResources().getColor(R.color.colorListViewSelection) : 0
                    );
            }
        }
    }
    /**
     * Only check boxes report their state; a PLAIN or RADIOBUTTON row highlighted by
     * setItemChecked still returns false.
     */
    public boolean isItemChecked( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            switch ( item.mItemType ) {
                case CHECKBOX: return( item.mCheckBox.isChecked() );
                default: return( false );
            }
        }
        return( false );
    }
    public void setItemTitle( int itemID, CharSequence title ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.mTextView.setText( title );
        }
    }
    /**
     * Returns null for an unknown ID.
     */
    public ItemType getItemType( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            return (item.mItemType);
        }
        return( null );
    }
    /**
     * The lock icon's listener skips the enabled check; setEnabled hides the icon for disabled
     * locked items instead.
     */
    public void setItemLocked( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.setLocked();
            item.mLockIcon.setOnClickListener( (v) -> { onItemClicked(itemID); });
        }
    }
    public boolean isItemLocked( int itemID ) {
        Item item = mItems.get(itemID);
        if( item != null ) return (item.mLocked );
        return( false );
    }
    public void setLockIconDrawable( int itemID, Drawable drawable ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.mLockIcon.setImageDrawable(drawable);
            item.mLockIcon.setVisibility(View.VISIBLE);
        }
    }
    public void setLockIconResource( int itemID, int iconID ) {
        Item item = mItems.get(itemID);
        if( item != null ) {
            item.mLockIcon.setImageResource(iconID);
            item.mLockIcon.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returning true consumes the long press, so the normal click does not follow it. The lock
     * icon is wired only if it is showing at this moment, so this should be called after
     * setItemLocked or a setLockIcon method.
     */
    public void enableItemLongClick(int itemID ) {
        Item item = mItems.get( itemID );
        if( item != null ) {
            View.OnLongClickListener longClickListener = (v) -> {
                if (item.mEnabled) onItemLongClicked(itemID);
                return true;
            };
            item.mTableRow.setOnLongClickListener(longClickListener);
            item.mTextView.setOnLongClickListener(longClickListener);
            if (item.mRadioButton != null) item.mRadioButton.setOnLongClickListener(longClickListener);
            if (item.mCheckBox != null) item.mCheckBox.setOnLongClickListener(longClickListener);
            if( item.mLockIcon.getVisibility() != View.GONE) item.mLockIcon.setOnLongClickListener(longClickListener);
        }
    }
    /**
     * The popup closes before the listener runs, unless setNoDismissOnItemClickListener was used.
     */
    private void onItemClicked( final int itemID ) {
        if( mDismissOnItemClick ) dismiss();
        if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(itemID);
    }
    /**
     * Long presses always close the popup, whichever click listener was set.
     */
    private void onItemLongClicked( final int itemID ) {
        dismiss();
        if (mOnItemLongClickListener != null) mOnItemLongClickListener.onItemClick(itemID);
    }
    /**
     * Used for both taps and long presses; receives the ID given when the item was added.
     */
    public interface OnItemClickListener {
        boolean onItemClick(int itemID);
    }
}
