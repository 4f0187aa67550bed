package androidx.core;

public final class R
{
    private R() {}

    public static final class attr
    {
        public static final int alpha = 2130903079;
        public static final int font = 2130903262;
        public static final int fontProviderAuthority = 2130903264;
        public static final int fontProviderCerts = 2130903265;
        public static final int fontProviderFetchStrategy = 2130903266;
        public static final int fontProviderFetchTimeout = 2130903267;
        public static final int fontProviderPackage = 2130903268;
        public static final int fontProviderQuery = 2130903269;
        public static final int fontStyle = 2130903270;
        public static final int fontVariationSettings = 2130903271;
        public static final int fontWeight = 2130903272;
        public static final int ttcIndex = 2130903576;

        private attr() {}
    }

    public static final class color
    {
        public static final int notification_action_color_filter = 2131034275;
        public static final int notification_icon_bg_color = 2131034276;
        public static final int ripple_material_light = 2131034290;
        public static final int secondary_text_default_material_light = 2131034294;

        private color() {}
    }

    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 2131099757;
        public static final int compat_button_inset_vertical_material = 2131099758;
        public static final int compat_button_padding_horizontal_material = 2131099759;
        public static final int compat_button_padding_vertical_material = 2131099760;
        public static final int compat_control_corner_material = 2131099761;
        public static final int compat_notification_large_icon_max_height = 2131099762;
        public static final int compat_notification_large_icon_max_width = 2131099763;
        public static final int notification_action_icon_size = 2131099930;
        public static final int notification_action_text_size = 2131099931;
        public static final int notification_big_circle_margin = 2131099932;
        public static final int notification_content_margin_start = 2131099933;
        public static final int notification_large_icon_height = 2131099934;
        public static final int notification_large_icon_width = 2131099935;
        public static final int notification_main_column_padding_top = 2131099936;
        public static final int notification_media_narrow_margin = 2131099937;
        public static final int notification_right_icon_size = 2131099938;
        public static final int notification_right_side_padding_top = 2131099939;
        public static final int notification_small_icon_background_padding = 2131099940;
        public static final int notification_small_icon_size_as_large = 2131099941;
        public static final int notification_subtext_size = 2131099942;
        public static final int notification_top_pad = 2131099943;
        public static final int notification_top_pad_large_text = 2131099944;

        private dimen() {}
    }

    public static final class drawable
    {
        public static final int notification_action_background = 2131165353;
        public static final int notification_bg = 2131165354;
        public static final int notification_bg_low = 2131165355;
        public static final int notification_bg_low_normal = 2131165356;
        public static final int notification_bg_low_pressed = 2131165357;
        public static final int notification_bg_normal = 2131165358;
        public static final int notification_bg_normal_pressed = 2131165359;
        public static final int notification_icon_background = 2131165360;
        public static final int notification_template_icon_bg = 2131165361;
        public static final int notification_template_icon_low_bg = 2131165362;
        public static final int notification_tile_bg = 2131165363;
        public static final int notify_panel_notification_icon_bg = 2131165364;

        private drawable() {}
    }

    public static final class id
    {
        public static final int accessibility_action_clickable_span = 2131623964;
        public static final int accessibility_custom_action_0 = 2131623965;
        public static final int accessibility_custom_action_1 = 2131623966;
        public static final int accessibility_custom_action_10 = 2131623967;
        public static final int accessibility_custom_action_11 = 2131623968;
        public static final int accessibility_custom_action_12 = 2131623969;
        public static final int accessibility_custom_action_13 = 2131623970;
        public static final int accessibility_custom_action_14 = 2131623971;
        public static final int accessibility_custom_action_15 = 2131623972;
        public static final int accessibility_custom_action_16 = 2131623973;
        public static final int accessibility_custom_action_17 = 2131623974;
        public static final int accessibility_custom_action_18 = 2131623975;
        public static final int accessibility_custom_action_19 = 2131623976;
        public static final int accessibility_custom_action_2 = 2131623977;
        public static final int accessibility_custom_action_20 = 2131623978;
        public static final int accessibility_custom_action_21 = 2131623979;
        public static final int accessibility_custom_action_22 = 2131623980;
        public static final int accessibility_custom_action_23 = 2131623981;
        public static final int accessibility_custom_action_24 = 2131623982;
        public static final int accessibility_custom_action_25 = 2131623983;
        public static final int accessibility_custom_action_26 = 2131623984;
        public static final int accessibility_custom_action_27 = 2131623985;
        public static final int accessibility_custom_action_28 = 2131623986;
        public static final int accessibility_custom_action_29 = 2131623987;
        public static final int accessibility_custom_action_3 = 2131623988;
        public static final int accessibility_custom_action_30 = 2131623989;
        public static final int accessibility_custom_action_31 = 2131623990;
        public static final int accessibility_custom_action_4 = 2131623991;
        public static final int accessibility_custom_action_5 = 2131623992;
        public static final int accessibility_custom_action_6 = 2131623993;
        public static final int accessibility_custom_action_7 = 2131623994;
        public static final int accessibility_custom_action_8 = 2131623995;
        public static final int accessibility_custom_action_9 = 2131623996;
        public static final int action_container = 2131296272;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int async = 2131296302;
        public static final int blocking = 2131296316;
        public static final int chronometer = 2131296340;
        public static final int forever = 2131296429;
        public static final int icon = 2131296456;
        public static final int icon_group = 2131296457;
        public static final int info = 2131296462;
        public static final int italic = 2131296466;
        public static final int line1 = 2131296473;
        public static final int line3 = 2131296474;
        public static final int normal = 2131296517;
        public static final int notification_background = 2131296521;
        public static final int notification_main_column = 2131296522;
        public static final int notification_main_column_container = 2131296523;
        public static final int right_icon = 2131296576;
        public static final int right_side = 2131296577;
        public static final int tag_accessibility_actions = 2131623999;
        public static final int tag_accessibility_clickable_spans = 2131624000;
        public static final int tag_accessibility_heading = 2131624001;
        public static final int tag_accessibility_pane_title = 2131624002;
        public static final int tag_screen_reader_focusable = 2131624003;
        public static final int tag_transition_group = 2131296641;
        public static final int tag_unhandled_key_event_manager = 2131296642;
        public static final int tag_unhandled_key_listeners = 2131296643;
        public static final int text = 2131296644;
        public static final int text2 = 2131296645;
        public static final int time = 2131296665;
        public static final int title = 2131296666;

        private id() {}
    }

    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {}
    }

    public static final class layout
    {
        public static final int notification_action = 2131492943;
        public static final int notification_action_tombstone = 2131492944;
        public static final int notification_template_custom_big = 2131492951;
        public static final int notification_template_icon_group = 2131492952;
        public static final int notification_template_part_chronometer = 2131492956;
        public static final int notification_template_part_time = 2131492957;

        private layout() {}
    }

    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131689598;

        private string() {}
    }

    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131755298;
        public static final int TextAppearance_Compat_Notification_Info = 2131755299;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755301;
        public static final int TextAppearance_Compat_Notification_Time = 2131755304;
        public static final int TextAppearance_Compat_Notification_Title = 2131755306;
        public static final int Widget_Compat_NotificationActionContainer = 2131755476;
        public static final int Widget_Compat_NotificationActionText = 2131755477;

        private style() {}
    }

    public static final class styleable
    {
        public static final int[] ColorStateListItem = { 16843173, 16843551, 2130903079 };
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = { 2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903262, 2130903270, 2130903271, 2130903272, 2130903576 };
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int[] GradientColorItem = { 16843173, 16844052 };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {}
    }
}
