/*
 * Read-only player info: the class has only getters and none of its code assigns the fields. The
 * provider is another instance of this class, so its name and titles are read through the same
 * getters.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage;

public class RenderPlayerInfoPayload {
    private String name;
    private RenderPlayerInfoPayload provider;
    private String title;
    private String titleSubtext1;

    public String getTitle() {
        return this.title;
    }

    public String getTitleSubtext1() {
        return this.titleSubtext1;
    }

    public RenderPlayerInfoPayload getProvider() {
        return this.provider;
    }

    public String getName() {
        return this.name;
    }
}
