/*
 * Mutable description of a title bar made of four boolean switches and nine string fields, each
 * with a getter and setter, plus a toString that writes most fields on one line. No values are
 * checked, parsed or derived, so whatever is set is what a reader gets back.
 */
package com.renvora.mpos.bean.event;

public class TitleBarEvent {
    /**
     * Four booleans here, show_titlebar, back_available, show_left_arrow and show_underline,
     * default to true, so a new instance has them on unless a setter clears them; every string
     * field starts null.
     */
    private boolean show_titlebar = true;
    private String title;
    private String back_icon;
    private boolean back_available = true;
    private boolean show_left_arrow = true;
    private String right_text;
    private String right_icon;
    /**
     * Separate from instanceId below; each is set only through its own setter and the class never
     * copies one into the other.
     */
    private String back_instanceid;
    private String right_target_url;
    /**
     * Colours are stored as raw strings; nothing here parses them or checks their format.
     */
    private String text_color;
    private String background_color;
    private String instanceId;
    private boolean show_underline = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBack_icon() {
        return back_icon;
    }

    public void setBack_icon(String back_icon) {
        this.back_icon = back_icon;
    }

    public String getRight_text() {
        return right_text;
    }

    public void setRight_text(String right_text) {
        this.right_text = right_text;
    }

    public String getRight_icon() {
        return right_icon;
    }

    public void setRight_icon(String right_icon) {
        this.right_icon = right_icon;
    }

    public String getBack_instanceid() {
        return back_instanceid;
    }

    public void setBack_instanceid(String back_instanceid) {
        this.back_instanceid = back_instanceid;
    }

    public String getRight_target_url() {
        return right_target_url;
    }

    public void setRight_target_url(String right_target_url) {
        this.right_target_url = right_target_url;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    /**
     * Setter placed before its getter; like the others it stores the argument as given, null
     * included.
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Boolean getters use the is prefix with the snake_case name, e.g. isShow_titlebar for
     * show_titlebar.
     */
    public boolean isShow_titlebar() {
        return show_titlebar;
    }

    public boolean isBack_available() {
        return back_available;
    }

    public void setShow_titlebar(boolean show_titlebar) {
        this.show_titlebar = show_titlebar;
    }

    public void setBack_available(boolean back_available) {
        this.back_available = back_available;
    }

    public boolean isShow_left_arrow() {
        return show_left_arrow;
    }

    public void setShow_left_arrow(boolean show_left_arrow) {
        this.show_left_arrow = show_left_arrow;
    }

    public boolean isShow_underline() {
        return show_underline;
    }

    public void setShow_underline(boolean show_underline) {
        this.show_underline = show_underline;
    }

    /**
     * Builds the text by concatenation, so an unset string prints inside its quotes as null, e.g.
     * title='null', while booleans print bare, e.g. show_titlebar=true.
     */
    @Override
    public String toString() {
        // Field order in the text differs from declaration order: show_left_arrow comes last.
        return "TitleBarEvent{" +
                "show_titlebar=" + show_titlebar +
                ", title='" + title + '\'' +
                ", back_icon='" + back_icon + '\'' +
                ", back_available=" + back_available +
                ", right_text='" + right_text + '\'' +
                ", right_icon='" + right_icon + '\'' +
                ", back_instanceid='" + back_instanceid + '\'' +
                ", right_target_url='" + right_target_url + '\'' +
                ", text_color='" + text_color + '\'' +
                ", background_color='" + background_color + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", show_left_arrow=" + show_left_arrow +
                '}';
    }
}
