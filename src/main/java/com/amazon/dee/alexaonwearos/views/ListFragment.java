/*
 * Displays a list card: a colored title, an item count, a bulleted item list and a suggestion line
 * inside a scroll view. A ListHelper payload arrives through setListCardPayload and is rendered at
 * once if the fragment is resumed, otherwise on the next onResume, so a payload set before the
 * view exists is kept. Rendering picks the title text and color from the list's main title, joins
 * the item texts into one string, and chooses paddings by item count. It then scrolls back to the
 * top after the next layout.
 */
package com.amazon.dee.alexaonwearos.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.guihelper.ListHelper;
import com.amazon.dee.alexaonwearos.logging.Log;

public class ListFragment extends Fragment {
    private static final String TAG = ListFragment.class.getSimpleName();

    private TextView listTitle;
    private TextView listItemCount;
    private TextView listItemNames;
    private TextView listAskAlexaSuggestion;
    /**
     * Latest payload; while it is null, onResume renders nothing.
     */
    private ListHelper listInfo;
    /**
     * Spacing dimensions are read once in onViewCreated as whole pixels and used by the per-count
     * layouts.
     */
    private int xxSmallPadding;
    private int smallPadding;
    private int largePadding;
    private int xLargePadding;
    private int xxLargePadding;
    private int listHorizontalPadding;
    private ScrollView listFragmentScrollview;

    public ListFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listTitle = view.findViewById(R.id.list_title);
        listItemCount = view.findViewById(R.id.list_item_count);
        listItemNames = view.findViewById(R.id.list_item_names);
        listAskAlexaSuggestion = view.findViewById(R.id.list_ask_alexa_suggestion);
        listFragmentScrollview = view.findViewById(R.id.list_fragment_scrollview);
        listFragmentScrollview.requestFocus();
        xxSmallPadding = (int) getResources().getDimension(R.dimen.spacingXXSmall);
        smallPadding = (int) getResources().getDimension(R.dimen.spacingSmall);
        largePadding = (int) getResources().getDimension(R.dimen.spacingLarge);
        xLargePadding = (int) getResources().getDimension(R.dimen.spacingXLarge);
        xxLargePadding = (int) getResources().getDimension(R.dimen.spacingXXLarge);
        listHorizontalPadding = (int) getResources().getDimension(R.dimen.text_padding_dp);
        listAskAlexaSuggestion.setText(R.string.list_alexa_suggestion);
    }

    @Override
    public void onResume() {
        super.onResume();
        // No payload yet, so the inflated layout stays as it is.
        if (listInfo == null) {
            return;
        }
        renderListCard();
    }

    public void setListCardPayload(ListHelper listInfo) {
        this.listInfo = listInfo;

        // Views are only touched while resumed; otherwise onResume renders the stored payload.
        if (isResumed()) {
            renderListCard();
        }
    }

    private void renderListCard() {
        // resetScrollLocation runs last so it can wait for the layout caused by the new text.
        setBackgroundColor(this.listInfo.getTitle().getMainTitle());
        Log.debug(TAG, "mainTitle: " + this.listInfo.getTitle().getMainTitle());

        setListItems();

        setLayoutByItemCount(this.listInfo.getListItems().size());

        resetScrollLocation();
    }

    private void resetScrollLocation() {
        /* scroll to the top to make sure the first item is showing */
        ViewTreeObserver listScrollViewTreeObserver = listFragmentScrollview.getViewTreeObserver();
        // One-shot listener: it scrolls to the top on the next layout pass, after the new content
        // is measured, then removes itself.
        listScrollViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listFragmentScrollview.scrollTo(0, 0);
                listScrollViewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Compares against two payload title strings. A match shows a localized title on its list
     * color; anything else shows the title upper-cased on the custom color. The title and count
     * backgrounds always share the color.
     */
    private void setBackgroundColor(String title) {
        String shoppingListTitle = getResources().getString(R.string.shopping_list_payload_main_title);
        String toDoListTitle = getResources().getString(R.string.to_do_list_payload_main_title);

        if (title.equals(shoppingListTitle) ) {
            listTitle.setText(getResources().getString(R.string.shopping_list_title));
            listTitle.setBackgroundColor(getResources().getColor(R.color.colorListsShopping, null));
            listItemCount.setBackgroundColor(getResources().getColor(R.color.colorListsShopping, null));
            return;
        }

        if(title.equals(toDoListTitle)) {
            listTitle.setText(getResources().getString(R.string.to_do_list_title));
            listTitle.setBackgroundColor(getResources().getColor(R.color.colorListsTodo, null));
            listItemCount.setBackgroundColor(getResources().getColor(R.color.colorListsTodo, null));
        } else {
            // toUpperCase without a locale argument uses the default locale.
            listTitle.setText(title.toUpperCase());
            listTitle.setBackgroundColor(getResources().getColor(R.color.colorListsCustom, null));
            listItemCount.setBackgroundColor(getResources().getColor(R.color.colorListsCustom, null));
        }

    }

    private void setListItems() {
        StringBuilder listItems = new StringBuilder();
        // This local count shadows the field; this.listItemCount below is the count TextView.
        int listItemCount = this.listInfo.getListItems().size();
        for (int i = 0; i < listItemCount; i++) {
            // Each item becomes a bullet, a space and its right text field; for "milk" and "eggs"
            // the text is "• milk\n• eggs".
            listItems.append("\u2022").append(" ").append(this.listInfo.getListItems().get(i).getRightTextField());
            if (i != listItemCount - 1) {
                /* appends a line break after every item but the last one*/
                listItems.append("\n");
            }
        }

        this.listItemNames.setText(listItems.toString());
        // For two items this shows "2 " followed by the plural string.
        this.listItemCount.setText(itemsCountString(listItemCount));

    }

    /**
     * sets appropriate layout based on listItemCount
     * @param listItemCount number of items in the list
     */
    private void setLayoutByItemCount(int listItemCount) {
        // Zero items hides the item names entirely; the one-item and many-item layouts differ only
        // in padding.
        if (listItemCount == 0) {
            setNoItemsListLayout();
        } else if (listItemCount == 1) {
            setOneItemListLayout();
        } else {
            setMultipleItemsListLayout();
        }

    }

    /**
     * Zero returns the no-items string alone with no number, 1 uses the singular word, and
     * anything else, including negatives, uses the plural.
     */
    public String itemsCountString(int itemsCount) {
        if (itemsCount == 0) {
            return getResources().getString(R.string.no_items);
        } else if (itemsCount == 1) {
            return itemsCount + " " + getResources().getString(R.string.singular_item);
        } else {
            return itemsCount + " " + getResources().getString(R.string.plural_items);
        }
    }


    /**
     * With no item names shown, the suggestion gets large top padding to separate it from the
     * count.
     */
    private void setNoItemsListLayout() {
        this.listItemNames.setVisibility(View.GONE);
        this.listItemCount.setPadding(0, xxSmallPadding, 0, largePadding);
        this.listAskAlexaSuggestion.setPadding(0, xxLargePadding, 0, 0);
    }

    private void setOneItemListLayout() {
        this.listItemNames.setVisibility(View.VISIBLE);
        this.listItemCount.setPadding(0, xxSmallPadding, 0, largePadding);
        this.listItemNames.setPadding(listHorizontalPadding, smallPadding, listHorizontalPadding, xxLargePadding);
        this.listAskAlexaSuggestion.setPadding(0, 0, 0, xLargePadding);
    }

    /**
     * Compared with one item, the count gets less bottom padding and the names more top padding,
     * and the suggestion is inset horizontally.
     */
    private void setMultipleItemsListLayout() {
        this.listItemNames.setVisibility(View.VISIBLE);
        this.listItemCount.setPadding(0, xxSmallPadding, 0, smallPadding);
        this.listItemNames.setPadding(listHorizontalPadding, largePadding, listHorizontalPadding, xxLargePadding);
        this.listAskAlexaSuggestion.setPadding(listHorizontalPadding, 0, listHorizontalPadding, xLargePadding);
    }
}
