/*
 * Checks the main menu layout, opening pages from it, buying priced buttons, the gap between items
 * on a dense screen, what kind of page a button opens, and how PageParser splits text. The tests
 * rely on the content the app loads at start: the pages Breakfast and Dinner, the Omelette, Soup
 * and Photos buttons, and a start balance of 5. Purchases are checked through Sr.PurchaseStore,
 * page by page.
 */
package com.zenvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zenvano.lvd.view.SimpleTextView;
import com.zenvano.lvd.view.SpacedContainer;
import com.zenvano.lvd.view.StyledButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Main menu, menu pages with prices, and which page a button opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {
    @Test
    public void mainMenuButtonOpensItsPage() {
        launchToMenu();
        waitFor(() -> texts(sr.findViewById(R.id.menu)).contains("Dinner"));
        List<SimpleTextView> buttons = find(sr.findViewById(R.id.menu), SimpleTextView.class);
        // main_menu_grid_rows = 2 items in a row
        assertSame(buttons.get(0).getParent(), buttons.get(1).getParent());

        Layout.MenuPageFragment page = openMenuPage("Dinner");
        // A menu page receives its ContentPage under the "menuButton" key.
        Layout.ContentData.ContentPage dinner = (Layout.ContentData.ContentPage) page.getArguments().getSerializable("menuButton");
        assertEquals("Dinner", dinner.name);
        // The "4" is Photos' price label; Soup shows no price.
        assertEquals(Arrays.asList("Soup", "Photos", "4"), texts(sr.findViewById(R.id.menu)));
    }

    @Test
    public void pricedButtonIsBoughtOnceThenOpensItsPage() {
        launchToMenu();
        openMenuPage("Breakfast");
        StyledButtonView omelette = button("Omelette");
        // A visible container means the price is still showing, so the button is not bought yet.
        assertEquals(View.VISIBLE, omelette.container.getVisibility());

        // The first tap buys: 5 - 3 = 2, the price hides, and the menu page stays open.
        tap(omelette);
        assertEquals("2", balance());
        assertEquals(View.INVISIBLE, omelette.container.getVisibility());
        assertTrue(new Sr.PurchaseStore(sr, "Breakfast").isPurchased("Omelette"));
        // The purchase is stored under Breakfast only, so Dinner's Omelette is still unbought.
        assertFalse(new Sr.PurchaseStore(sr, "Dinner").isPurchased("Omelette"));
        assertTrue(page() instanceof Layout.MenuPageFragment);

        // Once bought, a tap opens the button's page and charges nothing.
        tap(omelette);
        assertTrue(page() instanceof Layout.TextPageFragment);
        assertEquals("2", balance());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void menuPageGapIsTheDimensionOnADenseScreen() {
        launchToMenu();
        openMenuPage("Breakfast");
        // Child 1 of vavdav inside the first SpacedContainer is the spacer between the first two
        // items.
        ViewGroup column = find(sr.findViewById(R.id.menu), SpacedContainer.class).get(0).findViewById(R.id.vavdav);
        View spacer = column.getChildAt(1);
        // a4 is 8dp, 16 px at xhdpi
        assertEquals(16, spacer.getLayoutParams().height);
    }

    @Test
    public void tooFewCoinsChangeNothing() {
        // 3 coins are one short of the price of 4 for Photos.
        preferences().edit().putInt("BALANCE", 3).commit();
        launchToMenu();
        openMenuPage("Dinner");
        StyledButtonView photos = button("Photos");
        tap(photos);
        assertEquals("3", balance());
        assertEquals(View.VISIBLE, photos.container.getVisibility());
        assertFalse(new Sr.PurchaseStore(sr, "Dinner").isPurchased("Photos"));
        assertTrue(page() instanceof Layout.MenuPageFragment);
    }

    @Test
    public void pageWithTextOpensAsTextAndOnlyUrlsAsGallery() {
        launchToMenu();
        openMenuPage("Dinner");
        tap(button("Soup"));
        assertTrue(page() instanceof Layout.TextPageFragment);

        back();
        // Marked as bought without spending anything, so the next tap opens the page instead of
        // charging.
        new Sr.PurchaseStore(sr, "Dinner").markPurchased("Photos");
        waitFor(() -> sr.findViewById(R.id.menu) != null && texts(sr.findViewById(R.id.menu)).contains("Photos"));
        tap(button("Photos"));
        // Photos' page holds only image URLs, so it opens as a gallery rather than a text page.
        assertTrue(page() instanceof Layout.GalleryFragment);
    }

    @Test
    public void parserSplitsLinesIntoTextAndUrlParts() {
        // "See … now" splits into three parts, and the three blank lines in a row become a single
        // empty text part; type 0 is text and type 1 is a URL.
        Layout.PageParser.ParsedPage page = new Layout.PageParser("Intro\nSee https://a.test/1.png now\n\n\n\nhttps://a.test/2.png\nEnd").getPage();
        assertEquals(Arrays.asList("Intro", "See", "https://a.test/1.png", "now", "", "https://a.test/2.png", "End"), page.getTexts());
        int[] types = page.parts.stream().mapToInt(part -> part.type).toArray();
        assertEquals("[0, 0, 1, 0, 0, 1, 0]", Arrays.toString(types));
        assertFalse(page.hasNoText());
        // Both http and https lines count as URLs, so a page made only of them has no text.
        assertTrue(new Layout.PageParser("https://a.test/1.png\nhttp://a.test/2.png").getPage().hasNoText());
    }
}
