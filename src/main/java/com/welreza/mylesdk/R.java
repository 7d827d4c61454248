package com.welreza.mylesdk;

public final class R {
    public static final class attr {
        public static final int fontProviderAuthority = 0x7f0100cc;
        public static final int fontProviderCerts = 0x7f0100cf;
        public static final int fontProviderFetchStrategy = 0x7f0100d0;
        public static final int fontProviderFetchTimeout = 0x7f0100d1;
        public static final int fontProviderPackage = 0x7f0100cd;
        public static final int fontProviderQuery = 0x7f0100ce;
        public static final int fontWeight = 0x7f0100d4;
        public static final int fontStyle = 0x7f0100d2;
        public static final int font = 0x7f0100d3;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification_Info=0x7f0a0074;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0a0079;
        public static final int Widget_Compat_NotificationActionText=0x7f0a007c;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0a00f8;
        public static final int TextAppearance_Compat_Notification=0x7f0a0073;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0a007b;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0a0077;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow=0x7f080024;
        public static final int app_name=0x7f08004f;
    }

    public static final class layout {
        public static final int notification_action_tombstone=0x7f04004b;
        public static final int notification_template_part_time=0x7f040058;
        public static final int notification_template_custom_big=0x7f040052;
        public static final int notification_template_icon_group=0x7f040053;
        public static final int notification_action=0x7f04004a;
        public static final int notification_template_part_chronometer=0x7f040057;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum=0x7f0e000c;
    }

    public static final class id {
        public static final int blocking=0x7f0d0032;
        public static final int icon=0x7f0d0057;
        public static final int action_text=0x7f0d0127;
        public static final int right_side=0x7f0d012f;
        public static final int tag_transition_group=0x7f0d000b;
        public static final int time=0x7f0d0130;
        public static final int normal=0x7f0d0011;
        public static final int forever=0x7f0d0033;
        public static final int line1=0x7f0d0006;
        public static final int text=0x7f0d000c;
        public static final int action_container=0x7f0d0125;
        public static final int right_icon=0x7f0d0136;
        public static final int line3=0x7f0d0007;
        public static final int text2=0x7f0d000d;
        public static final int action_divider=0x7f0d012c;
        public static final int async=0x7f0d0031;
        public static final int italic=0x7f0d0034;
        public static final int info=0x7f0d0132;
        public static final int notification_background=0x7f0d0133;
        public static final int action_image=0x7f0d0126;
        public static final int notification_main_column=0x7f0d012e;
        public static final int chronometer=0x7f0d0131;
        public static final int icon_group=0x7f0d0135;
        public static final int notification_main_column_container=0x7f0d012d;
        public static final int title=0x7f0d000e;
        public static final int actions=0x7f0d0134;
    }

    public static final class drawable {
        public static final int notification_icon_background=0x7f0200ae;
        public static final int notification_bg=0x7f0200a8;
        public static final int notification_action_background=0x7f0200a7;
        public static final int notification_template_icon_low_bg=0x7f0200ca;
        public static final int ic_launcher=0x7f020081;
        public static final int notification_bg_low=0x7f0200a9;
        public static final int icon_notif_myle_logo=0x7f02008d;
        public static final int notification_bg_low_pressed=0x7f0200ab;
        public static final int notification_template_icon_bg=0x7f0200c9;
        public static final int notification_bg_low_normal=0x7f0200aa;
        public static final int notify_panel_notification_icon_bg=0x7f0200b0;
        public static final int notification_bg_normal_pressed=0x7f0200ad;
        public static final int notification_bg_normal=0x7f0200ac;
        public static final int notification_tile_bg=0x7f0200af;
    }

    public static final class dimen {
        public static final int notification_big_circle_margin=0x7f0900d6;
        public static final int notification_action_text_size=0x7f0900d5;
        public static final int notification_small_icon_background_padding=0x7f0900da;
        public static final int notification_large_icon_width=0x7f0900d8;
        public static final int compat_button_inset_horizontal_material=0x7f09006f;
        public static final int notification_subtext_size=0x7f0900dc;
        public static final int notification_action_icon_size=0x7f0900d4;
        public static final int compat_button_inset_vertical_material=0x7f090070;
        public static final int notification_top_pad_large_text=0x7f0900de;
        public static final int compat_button_padding_horizontal_material=0x7f090071;
        public static final int notification_small_icon_size_as_large=0x7f0900db;
        public static final int compat_button_padding_vertical_material=0x7f090072;
        public static final int compat_control_corner_material=0x7f090073;
        public static final int notification_large_icon_height=0x7f0900d7;
        public static final int notification_main_column_padding_top=0x7f090013;
        public static final int notification_right_icon_size=0x7f0900d9;
        public static final int notification_media_narrow_margin=0x7f090014;
        public static final int notification_content_margin_start=0x7f090012;
        public static final int notification_top_pad=0x7f0900dd;
        public static final int notification_right_side_padding_top=0x7f090010;
    }

    public static final class color {
        public static final int notification_action_color_filter=0x7f0c0000;
        public static final int secondary_text_default_material_light=0x7f0c006a;
        public static final int notification_icon_bg_color=0x7f0c005b;
        public static final int ripple_material_light=0x7f0c0068;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f0b0000;
    }

    public static final class styleable {
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int[] FontFamily = { 0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4 };
        public static final int FontFamily_fontProviderCerts = 3;
    }
}
