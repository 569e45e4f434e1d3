/*
 * One list row with a left and a right text field, each set and read on its own; toString prints
 * both and shows null for any side left unset. MediciWebMessagePayload keeps these rows in its
 * listItems list.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.listtemplate;

public class ListItems {
    private String leftTextField;
    private String rightTextField;

    public void setLeftTextField(String leftTextField) {
        this.leftTextField = leftTextField;
    }

    public void setRightTextField(String rightTextField) {
        this.rightTextField = rightTextField;
    }

    public String toString() {
        return "ListItems(leftTextField=" + this.getLeftTextField() + ", rightTextField=" + this.getRightTextField() + ")";
    }

    public String getLeftTextField() {
        return this.leftTextField;
    }

    public String getRightTextField() {
        return this.rightTextField;
    }
}
