package app.ratedialog;

/** Theme resource id used for the dialog on API 21 and 22. */
public final class ThemeIds {
    public static final int alertDialogTheme;

    static {
        // Assigned in a static block, so it is not a compile-time constant and is not inlined into
        // callers.
        alertDialogTheme = 2131951857;
    }
}
