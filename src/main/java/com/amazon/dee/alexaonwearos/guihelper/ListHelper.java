/*
 * Holds a list's title and its items, each modelled by an inner class with a single string field
 * and a plain getter and setter, and prints both in toString.
 */
package com.amazon.dee.alexaonwearos.guihelper;

import java.util.List;

public class ListHelper {
    /**
     * Non-static inner class, so an instance needs an enclosing ListHelper to create it, as in
     * helper.new Title(); the same holds for ListItem.
     */
    public class Title {

        private String mainTitle;
        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }
    }
    public class ListItem {
        private String rightTextField;
        public String getRightTextField() {
            return rightTextField;
        }

        public void setRightTextField(String rightTextField) {
            this.rightTextField = rightTextField;
        }

    }

    private Title title;
    private List<ListItem> listItems;

    public void setListItems(List<ListItem> listItems) {
        this.listItems = listItems;
    }

    public void setTitle(Title title) {
        this.title = title;
    }


    /**
     * Title and ListItem don't override toString, so their entries print in Object's default
     * class-and-hash form. A null title or a null item list prints as null.
     */
    @Override
    public String toString() {
        return "ListHelper(" +
                "title=" + this.getTitle() +
                ", listItems=" + this.getListItems() +
                ")";
    }

    public Title getTitle() {
        return this.title;
    }

    public List<ListItem> getListItems() {
        return this.listItems;
    }
}
