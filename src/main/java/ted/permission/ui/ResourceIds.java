/*
 * Defines integer constants that the shown code uses as string resource ids with
 * Context.getString. Each value must match the id in the resource table packaged with the app;
 * otherwise getString returns the wrong text or throws Resources.NotFoundException. As static
 * final int constants, they are inlined into every class that uses them, so a changed value only
 * takes effect once those classes are recompiled.
 */
package ted.permission.ui;

public final class ResourceIds {
    public static final int abc_action_bar_home_description = 2131427328;
    public static final int abc_action_bar_up_description = 2131427329;
    public static final int abc_action_menu_overflow_description = 2131427330;
    public static final int abc_action_mode_done = 2131427331;
    public static final int abc_activity_chooser_view_see_all = 2131427332;
    public static final int abc_activitychooserview_choose_application = 2131427333;
    public static final int abc_capital_off = 2131427334;
    public static final int abc_capital_on = 2131427335;
    public static final int abc_search_hint = 2131427358;
    public static final int abc_searchview_description_clear = 2131427359;
    public static final int abc_searchview_description_query = 2131427360;
    public static final int abc_searchview_description_search = 2131427361;
    public static final int abc_searchview_description_submit = 2131427362;
    public static final int abc_searchview_description_voice = 2131427363;
    public static final int abc_shareactionprovider_share_with = 2131427364;
    public static final int abc_shareactionprovider_share_with_application = 2131427365;
    public static final int abc_toolbar_collapse_description = 2131427366;
    public static final int app_name = 2131427367;
    public static final int status_bar_notification_info_overflow = 2131427384;
    /**
     * PermissionBuilderBase reads this as the default close button label.
     */
    public static final int tedpermission_close = 2131427385;
    /**
     * PermissionBuilderBase reads this as the default confirm button label.
     */
    public static final int tedpermission_confirm = 2131427386;
    public static final int tedpermission_setting = 2131427387;
}
