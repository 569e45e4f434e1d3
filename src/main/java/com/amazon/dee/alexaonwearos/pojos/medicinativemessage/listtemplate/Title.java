/*
 * Holds a main title and a subtitle as strings; toString prints the subtitle before the main
 * title. MediciWebMessagePayload uses the Title from weathertemplate, not this class.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.listtemplate;

public class Title {
    private String mainTitle;
    private String subTitle;

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String toString() {
        return "Title(subTitle=" + this.getSubTitle() + ", mainTitle=" + this.getMainTitle() + ")";
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public String getMainTitle() {
        return this.mainTitle;
    }
}
