package app.resources;

import com.genol.genolgcard.R;

/** Resource IDs: XML menus. */
public final class MenuIds {

    public static final int menu_pwa;

    // Assigned at class initialization, so this is not a compile-time constant.
    static {
        menu_pwa = R.menu.menu_pwa;
    }

}
