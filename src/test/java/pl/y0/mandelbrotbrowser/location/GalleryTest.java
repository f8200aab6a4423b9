/*
 * Drives the app under Robolectric through the action menu's "Add to Favorites" and the gallery
 * activity, then checks what lands in the location table and the favourite thumbnail store. Each
 * test starts the Browser past the intro through Host, acts on views, popup menus, text popups and
 * dialogs, and then polls with Host.idleUntil until storage has settled before reading rows() and
 * thumbnails() through Host.query. The row helpers find a card by name, scroll it into view, and
 * tap or long-press it. dialog() takes the latest shown dialog, so each of its uses must follow
 * the action that opened that dialog. Stored locations are compared in their reduced packed form.
 */
package pl.y0.mandelbrotbrowser.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.y0.mandelbrotbrowser.Host;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.browser.MoveMode;
import pl.y0.mandelbrotbrowser.browser.PictureView;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.image.ImageSaveShare;
import pl.y0.mandelbrotbrowser.image.ImageType;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.Version;
import pl.y0.mandelbrotbrowser.storage.DbManager;
import pl.y0.mandelbrotbrowser.storage.ImageStorage;
import pl.y0.mandelbrotbrowser.storage.LocationStorage;

/** Favourites and the gallery: the action menu's save and RestoreLocationActivity. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * A name of only spaces is refused with an alert while the name popup stays open. A real name
     * stores the reduced location and its thumbnail, and records that favourite and the FAVS tab
     * as the gallery's selection in default preferences.
     */
    @Test
    public void addToFavoritesStoresTheLocationAndItsThumbnailAndAsksBeforeOverwriting()
    {
        Browser browser = Host.startPastIntro();
        // Captured before the zoom below, so a replaced row can be told apart from the first save
        // by its packed string.
        String packed = reduced(Host.location(browser));

        saveFavourite(browser, "  ");
        assertEquals("Enter a name", message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull("the name popup stays open", Host.popup());

        enter("spiral");
        assertEquals(null, Host.popup());
        // The row and the thumbnail may appear only after later work has run, so the test polls
        // until both exist instead of asserting at once.
        Host.idleUntil(() -> rows().containsKey("spiral") && thumbnails().contains("spiral"));
        assertEquals(packed, rows().get("spiral"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("spiral", prefs.getString(RestoreLocationActivity.FAV_SELECTED_NAME_KEY, null));
        assertEquals("FAVS", prefs.getString(RestoreLocationActivity.TAB_SELECTED_KEY, null));

        // the same name again: asked; No keeps the popup and the row, Yes replaces the row
        Host.location(browser).zoom *= 4;
        // The zoom was multiplied by 4 just above, so saving under the same name now holds a
        // different location from the stored row.
        saveFavourite(browser, "spiral");
        AlertDialog ask = dialog();
        assertEquals(String.format(browser.getString(R.string.location_exists), "spiral"), message(ask));
        // The negative answer keeps the popup open for another name and leaves the stored row as
        // it was, as the next two asserts check.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Host.popup());
        assertEquals(packed, rows().get("spiral"));
        enter("spiral");
        // Entering the same name again brings back the overwrite question, and this time the
        // positive answer replaces the row.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, Host.popup());
        String zoomed = reduced(Host.location(browser));
        Host.idleUntil(() -> zoomed.equals(rows().get("spiral")));
        // A single row proves the name was overwritten rather than stored twice.
        assertEquals(1, rows().size());

        // a thumbnail stored again at another size comes back at that size
        Bitmap wide = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Host.query runs the block and hands back its result; a width of 20 shows that
        // updateImage rewrote the earlier thumbnail at the new size.
        assertEquals(20, (int) Host.query(() -> {
            ImageStorage.updateImage(ImageType.LOCATION_FAVORITE, "spiral", wide);
            return ImageStorage.get(ImageType.LOCATION_FAVORITE, "spiral").getWidth();
        }));
    }

    /**
     * Tapping a premium example or long-pressing it shows the Premium notice and keeps the gallery
     * open. A free Mandelbrot example, once its row has drawn the computed thumbnail, loads into
     * the Browser and is computed to a finished picture at exactly that location.
     */
    @Test
    public void aChosenExampleOpensInTheBrowserAndPremiumExamplesStayLocked()
    {
        Browser browser = Host.startPastIntro();
        RestoreLocationActivity gallery = openGallery(browser);
        ListView examples = list(gallery, R.id.builtInListView);
        assertTrue(examples.isShown());

        tap(examples, premiumExample(examples).locName);
        // Only the prefix is compared, because more text follows after the newline.
        assertTrue(message(dialog()).startsWith("This example is available in the Premium mode.\n"));
        assertFalse(gallery.isFinishing());
        dialog().dismiss();

        // the card's thumbnail is computed once its row shows
        LocationCard example = mandelbrotExample(examples);
        // row() scrolls the card into view first, which is what starts the thumbnail computation.
        android.widget.ImageView image = row(examples, example.locName).findViewById(R.id.fracImage);
        Host.idleUntil(() -> example.thumbnail != null);
        // This compares identity, so the row must show the card's own bitmap object.
        Host.idleUntil(() -> ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap() == example.thumbnail);
        tap(examples, example.locName);
        Host.back(gallery, browser);
        // The example string is round-tripped through Location so that its form matches what
        // Host.location(browser).pack() produces.
        String expected = unpack(example.locStr).pack();
        assertEquals(expected, Host.location(browser).pack());
        // The test waits for a finished result in phase 0 whose location equals the example, which
        // rules out a result computed for the view before the tap.
        Host.idleUntil(() -> { Result result = Host.picture(browser); return result != null && result.finished && result.phase == 0 && expected.equals(result.location.pack()); });
    }

    /**
     * A favourite of a locked bonus fractal, stored straight through LocationManager, unlocks that
     * fractal when it is opened from the favourites list. Opening it also shows the congratulation
     * dialog and sets a preference whose key is the fractal name with the
     * "BONUS_FRACTAL_UNLOCKED." prefix.
     */
    @Test
    public void openingAFavouriteWithABonusFractalUnlocksIt()
    {
        Browser browser = Host.startPastIntro();
        Location bonus = new Location();
        // setFractalDefaults fills in the bonus fractal's starting values, so pack() yields a
        // complete location to store.
        bonus.setFractalDefaults(BuiltInFractal.BONUSBROT1.fractal);
        // a favourite that came with an imported file
        LocationManager.storeLocation("gift", bonus.pack(), bonus.fractal, null);
        // The fractal must start locked, so the unlock checked at the end can only come from
        // opening the favourite.
        assertFalse(FractalManager.isBonusFractalUnlocked(bonus.fractal));

        RestoreLocationActivity gallery = openGallery(browser);
        // Tab index 0 holds the favourites list that is tapped next.
        showTab(gallery, 0);
        tap(list(gallery, R.id.favsListView), "gift");
        Host.back(gallery, browser);
        assertEquals(BuiltInFractal.BONUSBROT1.fractal, Host.location(browser).fractal);
        assertTrue(message(dialog()).startsWith("Congratulations, you have unlocked " + bonus.fractal.name));
        assertTrue(FractalManager.isBonusFractalUnlocked(bonus.fractal));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(browser)
                .getBoolean("BONUS_FRACTAL_UNLOCKED." + bonus.fractal.name, false));
    }

    /**
     * "Zoom video" on a premium example is refused in the same way as a tap. On a free example the
     * Browser gets the example's location with the zoom reset to the fractal's default, and the
     * PictureView switches to automatic zoom-in.
     */
    @Test
    public void zoomVideoStartsAnAutomaticZoomIntoTheExample()
    {
        Browser browser = Host.startPastIntro();
        RestoreLocationActivity gallery = openGallery(browser);
        ListView examples = list(gallery, R.id.builtInListView);

        contextMenu(examples, premiumExample(examples).locName, "Zoom video");
        assertTrue(message(dialog()).startsWith("This example is available in the Premium mode.\n"));
        assertFalse(gallery.isFinishing());
        dialog().dismiss();

        LocationCard example = mandelbrotExample(examples);
        contextMenu(examples, example.locName, "Zoom video");
        Host.back(gallery, browser);
        Location start = unpack(example.locStr);
        start.zoom = example.fractal.defaultZoom;             // from where the zoom starts
        // Only the zoom differs from the example, which is why mandelbrotExample picks an example
        // that is zoomed deeper than its fractal's default.
        assertEquals(start.pack(), Host.location(browser).pack());
        PictureView picture = Host.find(browser.getWindow().getDecorView(), PictureView.class);
        // The move mode changes only after the Browser is back in front, so it is polled.
        Host.idleUntil(() -> picture.getMoveMode() == MoveMode.AUTO_ZOOM_IN);
    }

    /**
     * Rename refuses a name of only spaces, closes without a question when the name is unchanged,
     * and asks before taking another favourite's name. A new name moves both the row and the
     * thumbnail.
     */
    @Test
    public void renameRefusesAnEmptyNameAndAsksBeforeTakingAnExistingOne()
    {
        Browser browser = Host.startPastIntro();
        saveFavourite(browser, "first");
        saveFavourite(browser, "second");
        // Both saves must be stored before the gallery opens, or its list would load with fewer
        // cards.
        Host.idleUntil(() -> rows().size() == 2);
        RestoreLocationActivity gallery = openGallery(browser);
        ListView favourites = list(gallery, R.id.favsListView);
        assertTrue(favourites.isShown());

        contextMenu(favourites, "first", "Rename");
        enter(" ");
        assertEquals("Enter a new name", message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The dialogs shown so far are counted, so an equal count afterwards proves the unchanged
        // rename opened no question.
        int dialogs = ShadowDialog.getShownDialogs().size();
        enter("first");                                   // unchanged: closes without asking
        assertEquals(null, Host.popup());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        contextMenu(favourites, "first", "Rename");
        enter("second");
        AlertDialog ask = dialog();
        assertEquals(String.format(gallery.getString(R.string.location_exists), "second"), message(ask));
        // The negative answer keeps the rename popup open, so a different name can be typed
        // straight away.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Host.popup());
        enter("third");
        Host.idleUntil(() -> rows().keySet().equals(new HashSet<>(Arrays.asList("second", "third"))));
        // The list on screen is updated too, not only the stored rows.
        assertEquals(Arrays.asList("second", "third"), names(favourites));
        // The thumbnail follows the rename: it is stored under the new name and removed under the
        // old one.
        Host.idleUntil(() -> thumbnails().contains("third") && !thumbnails().contains("first"));
    }

    /**
     * "Replace with current" overwrites one favourite with the location of the Browser's latest
     * finished picture. "Delete" removes a favourite only after a positive answer. "Share" starts
     * a chooser around an ACTION_SEND intent that carries the favourite's name and location
     * description.
     */
    @Test
    public void aFavouriteIsReplacedWithTheCurrentViewDeletedAndShared()
    {
        Browser browser = Host.startPastIntro();
        saveFavourite(browser, "first");
        saveFavourite(browser, "second");
        // Both favourites were saved at this view, so "first" must still hold it after "second" is
        // replaced.
        String saved = reduced(Host.location(browser));
        double zoom = Host.location(browser).zoom;
        Host.press(browser, R.id.zoomIn);
        // The test waits for a finished picture zoomed beyond the saved zoom, so that the current
        // view really differs from both favourites.
        Host.idleUntil(() -> { Result result = Host.picture(browser); return result != null && result.finished && result.phase == 0 && result.location.zoom > zoom; });
        // The expected value is the finished picture's location in the same reduced packed form as
        // the stored rows.
        String current = reduced(Host.picture(browser).location);
        Host.idleUntil(() -> rows().size() == 2);

        RestoreLocationActivity gallery = openGallery(browser);
        ListView favourites = list(gallery, R.id.favsListView);
        contextMenu(favourites, "second", "Replace with current");
        AlertDialog ask = dialog();
        assertEquals(String.format(gallery.getString(R.string.location_replace), "second"), message(ask));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        Host.idleUntil(() -> current.equals(rows().get("second")));
        assertEquals(saved, rows().get("first"));

        contextMenu(favourites, "first", "Delete");
        ask = dialog();
        assertEquals(gallery.getString(R.string.location_delete), message(ask));
        // The negative answer must leave both cards in the list.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("first", "second"), names(favourites));
        contextMenu(favourites, "first", "Delete");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("second"), names(favourites));
        Host.idleUntil(() -> rows().keySet().equals(Collections.singleton("second")));

        contextMenu(favourites, "second", "Share");
        // The activity started is a chooser, which wraps the actual share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the favourite's name, a newline, and then the description of the location
        // now stored under that name.
        assertEquals("second\n" + ImageSaveShare.getLocationDescription(unpack(current)), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("MandelBrowser location: second", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * The sort popup is checked for name, palette, alphabetical-group and new-first order, and the
     * last order chosen must survive closing and reopening the gallery.
     */
    @Test
    public void theSortPopupReordersTheExamplesAndTheOrderIsKeptAcrossOpenings()
    {
        // the app as on a later start after an update from 3.2: the 3.3 examples are new
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // commit() writes synchronously, so the Browser started next reads these values. With
        // PREVIOUS_EXAMPLES_VERSION_ID at V_3_2, examples with a higher versionId count as new for
        // the new-first sort and the "new" label.
        editor.putInt("VERSION_ID", 116).putInt("PREVIOUS_EXAMPLES_VERSION_ID", Version.V_3_2.versionId).commit();
        Browser browser = Host.startPastIntro();
        RestoreLocationActivity gallery = openGallery(browser);
        ListView examples = list(gallery, R.id.builtInListView);

        sortBy(gallery, "name");
        List<String> byName = new ArrayList<>(names(examples));
        // List.sort is stable, so names that are equal when case is ignored keep the order in
        // which they were listed.
        byName.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(byName, names(examples));
        gallery.findViewById(R.id.sortButton).performClick();
        Host.idle();
        // While name order is chosen, the popup draws its "appearance order" item in a colour
        // other than white.
        assertFalse("appearance order is off for name order", ((TextView) Host.findText(Host.popup(), "appearance order")).getCurrentTextColor() == android.graphics.Color.WHITE);
        Host.clickMenuItem("palette");

        // palettes in their appearance order, then by name
        List<LocationCard> cards = cards(examples);
        // Starting at 1 compares each card with the one before it. Palette order must not
        // decrease, and within one palette order the names must ascend when case is ignored. Each
        // card's description must also equal its palette's name.
        for (int i = 1; i < cards.size(); i++)
        {
            Palette previous = palette(cards.get(i - 1)), palette = palette(cards.get(i));
            assertTrue(cards.get(i).locName, previous.order < palette.order || previous.order == palette.order
                    && cards.get(i - 1).locName.compareToIgnoreCase(cards.get(i).locName) <= 0);
            assertEquals(palette.paletteName, cards.get(i).description);
        }
        sortBy(gallery, "alphabetical order");
        // grouped by palette, the groups in alphabetical order of their names (a name ends at '#')
        List<String> groups = new ArrayList<>();
        for (LocationCard card : cards(examples))
            if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(card.description)) groups.add(card.description);
        // A HashSet drops duplicates, so a palette that appeared in two separate runs would make
        // the lists differ, which also checks that the cards are grouped.
        List<String> sortedGroups = new ArrayList<>(new HashSet<>(groups));
        // Appending '#' changes ties on prefixes. For example, "sea#" against "sea blue#" compares
        // '#' (35) with ' ' (32), so "sea blue" sorts first, although plain comparison would put
        // "sea" first.
        sortedGroups.sort((a, b) -> (a + "#").compareToIgnoreCase(b + "#"));
        assertEquals(sortedGroups, groups);

        sortBy(gallery, "new first");
        cards = cards(examples);
        int news = 0;
        while (cards.get(news).versionId > Version.V_3_2.versionId) news++;
        assertTrue(news > 0);
        // Every card after the new ones must be old, which proves that all new examples come
        // first.
        for (LocationCard card : cards.subList(news, cards.size())) assertTrue(card.versionId <= Version.V_3_2.versionId);
        assertEquals(View.VISIBLE, row(examples, cards.get(0).locName).findViewById(R.id.newLabel).getVisibility());
        List<String> order = names(examples);

        // Closing the gallery and reopening it must give the same order, which shows that the
        // chosen sort is kept between openings.
        gallery.onBackPressed();
        Host.back(gallery, browser);
        gallery = openGallery(browser);
        assertEquals(order, names(list(gallery, R.id.builtInListView)));
    }

    // ---- private helpers ----

    private static void sortBy(RestoreLocationActivity gallery, String item)
    {
        // The sort button opens a popup menu, and idling lets it show before the item is clicked
        // by its title.
        gallery.findViewById(R.id.sortButton).performClick();
        Host.idle();
        Host.clickMenuItem(item);
    }

    /** The palette that shows outside the set: the interior one for Lyapunov fractals in simple mode. */
    private static Palette palette(LocationCard card)
    {
        Location location = unpack(card.locStr);
        return PaletteManager.getPalette((location.fractal.isLyapunov() ? location.intPaint : location.extPaint).paletteNumber);
    }


    /** Starts the app and ends the first-run intro. */
    /** The stored favourites, name to packed location. */
    private static Map<String, String> rows()
    {
        // Collects every stored row into a map keyed by name, so the size of the map counts
        // distinct names.
        return Host.query(() -> {
            Map<String, String> map = new HashMap<>();
            for (LocationStorage row : DbManager.mbDatabase.locationDao().getAll()) map.put(row.name, row.packedLocation);
            return map;
        });
    }

    private static Set<String> thumbnails()
    {
        return Host.query(() -> ImageStorage.getAllNames(ImageType.LOCATION_FAVORITE));
    }

    private static Location unpack(String packed)
    {
        Location location = new Location();
        location.unpack(packed);
        return location;
    }

    private static String reduced(Location location)
    {
        // Reduces a copy, so the location passed in is not changed, and then packs it into the
        // form that stored rows are compared with.
        Location copy = new Location(location);
        copy.reduceForSave();
        return copy.pack();
    }

    /** Types the text in the shown TextPopupWindow and presses its OK button. */
    private static void enter(String text)
    {
        // A popup must be open here, because other asserts in this file treat a null Host.popup()
        // as no popup.
        View popup = Host.popup();
        ((EditText) popup.findViewById(R.id.editText)).setText(text);
        popup.findViewById(R.id.okButton).performClick();
        Host.idle();
    }

    private static AlertDialog dialog()
    {
        // The dialog must still be showing, and the cast requires an androidx AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which)
    {
        // which is a DialogInterface button constant, and idling runs that button's handler before
        // the caller continues.
        dialog.getButton(which).performClick();
        Host.idle();
    }

    private static void saveFavourite(Browser browser, String name)
    {
        // Opens the action menu, picks "Add to Favorites", and types the name into the popup it
        // opens.
        Host.press(browser, R.id.actionMenu);
        Host.clickMenuItem("Add to Favorites");
        enter(name);
    }

    /** The gallery button, which opens the gallery. */
    private static RestoreLocationActivity openGallery(Browser browser)
    {
        Host.press(browser, R.id.restore);
        // Host.next gives the activity that the Browser started, here the gallery.
        return (RestoreLocationActivity) Host.next(browser);
    }

    private static void showTab(RestoreLocationActivity gallery, int tab)
    {
        // Clicks the tab at that index in the first TabHost found under the gallery's window.
        Host.find(gallery.getWindow().getDecorView(), TabHost.class).getTabWidget().getChildTabViewAt(tab).performClick();
        Host.idle();
    }

    private static ListView list(RestoreLocationActivity gallery, int id)
    {
        return gallery.findViewById(id);
    }

    private static List<LocationCard> cards(ListView list)
    {
        List<LocationCard> cards = new ArrayList<>();
        // Reads every item from the adapter, including cards whose rows are off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) cards.add((LocationCard) list.getAdapter().getItem(i));
        return cards;
    }

    private static List<String> names(ListView list)
    {
        List<String> names = new ArrayList<>();
        for (LocationCard card : cards(list)) names.add(card.locName);
        return names;
    }

    /** The row view of the card, scrolled into sight. */
    private static View row(ListView list, String name)
    {
        // Fails at once when no card has this name.
        int position = names(list).indexOf(name);
        assertTrue("no card " + name, position >= 0);
        // Each poll works out the child view relative to the first visible row, for example
        // position 12 with row 5 first visible gives child 7. When that child is not shown,
        // setSelection scrolls to the position and the next poll checks again.
        Host.idleUntil(() -> {
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && row.isShown()) return true;
            list.setSelection(position);
            return false;
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(ListView list, String name)
    {
        int position = names(list).indexOf(name);
        // Passes the row, its position and its adapter id, as a real tap on the row would.
        list.performItemClick(row(list, name), position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    /** Long-presses the card and picks the item of the context menu that opens. */
    private static void contextMenu(ListView list, String name, String item)
    {
        // The long press must be handled, and the context menu it opens is the latest AlertDialog.
        assertTrue(row(list, name).performLongClick());
        Host.idle();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        android.widget.ListAdapter menuItems = menu.getListView().getAdapter();
        // The item labels are gathered so that a missing item shows all the labels in the failure
        // message.
        for (int i = 0; i < menuItems.getCount(); i++) items.add(menuItems.getItem(i).toString());
        assertTrue(item + " in " + items, items.contains(item));
        shadowOf(menu).clickOnItem(items.indexOf(item));
        Host.idle();
    }

    /** A free built-in example of the classic Mandelbrot set zoomed deeper than its start. */
    private static LocationCard mandelbrotExample(ListView list)
    {
        // Requires a zoom deeper than the fractal's default, so the zoom-video test sees a start
        // that differs from the example.
        for (LocationCard card : cards(list))
            if (!card.isPremium && card.fractal == BuiltInFractal.MANDELBROT.fractal && unpack(card.locStr).zoom > card.fractal.defaultZoom)
                return card;
        throw new AssertionError("no example");
    }

    private static LocationCard premiumExample(ListView list)
    {
        // Returns the first premium card in list order.
        for (LocationCard card : cards(list)) if (card.isPremium) return card;
        throw new AssertionError("no premium example");
    }
}
