package com.bridania.apparpaltd.birthdayreminder;

/**
 * One drawer row: its icon's drawable id and its title.
 */
public class MenuItemDto {
    private int icon;
    private String title;

    public MenuItemDto(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
