package androidx.fragment.ktx;

public final class R {
    private R(){}

    public static final class anim {
        private anim(){}

        public static int fragment_fast_out_extra_slow_in=2130771998;
    }

    public static final class animator {
        private animator(){}

        public static int fragment_close_enter=2130837504;
        public static int fragment_close_exit=2130837505;
        public static int fragment_fade_enter=2130837506;
        public static int fragment_fade_exit=2130837507;
        public static int fragment_open_enter=2130837508;
        public static int fragment_open_exit=2130837509;
    }

    public static final class attr {
        private attr(){}

        public static int alpha=2130903094;
        public static int font=2130903212;
        public static int fontProviderAuthority=2130903214;
        public static int fontProviderCerts=2130903215;
        public static int fontProviderFetchStrategy=2130903216;
        public static int fontProviderFetchTimeout=2130903217;
        public static int fontProviderPackage=2130903218;
        public static int fontProviderQuery=2130903219;
        public static int fontStyle=2130903221;
        public static int fontVariationSettings=2130903222;
        public static int fontWeight=2130903223;
        public static int ttcIndex=2130903421;
    }

    public static final class color {
        private color(){}

        public static int notification_action_color_filter=2131034262;
        public static int notification_icon_bg_color=2131034263;
        public static int ripple_material_light=2131034286;
        public static int secondary_text_default_material_light=2131034291;
    }

    public static final class dimen {
        private dimen(){}

        public static int compat_button_inset_horizontal_material=2131099774;
        public static int compat_button_inset_vertical_material=2131099775;
        public static int compat_button_padding_horizontal_material=2131099776;
        public static int compat_button_padding_vertical_material=2131099777;
        public static int compat_control_corner_material=2131099778;
        public static int compat_notification_large_icon_max_height=2131099779;
        public static int compat_notification_large_icon_max_width=2131099780;
        public static int notification_action_icon_size=2131099881;
        public static int notification_action_text_size=2131099882;
        public static int notification_big_circle_margin=2131099883;
        public static int notification_content_margin_start=2131099884;
        public static int notification_large_icon_height=2131099885;
        public static int notification_large_icon_width=2131099886;
        public static int notification_main_column_padding_top=2131099887;
        public static int notification_media_narrow_margin=2131099888;
        public static int notification_right_icon_size=2131099889;
        public static int notification_right_side_padding_top=2131099890;
        public static int notification_small_icon_background_padding=2131099891;
        public static int notification_small_icon_size_as_large=2131099892;
        public static int notification_subtext_size=2131099893;
        public static int notification_top_pad=2131099894;
        public static int notification_top_pad_large_text=2131099895;
    }

    public static final class drawable {
        private drawable(){}

        public static int notification_action_background=2131165527;
        public static int notification_bg=2131165528;
        public static int notification_bg_low=2131165529;
        public static int notification_bg_low_normal=2131165530;
        public static int notification_bg_low_pressed=2131165531;
        public static int notification_bg_normal=2131165532;
        public static int notification_bg_normal_pressed=2131165533;
        public static int notification_icon_background=2131165534;
        public static int notification_template_icon_bg=2131165535;
        public static int notification_template_icon_low_bg=2131165536;
        public static int notification_tile_bg=2131165537;
        public static int notify_panel_notification_icon_bg=2131165538;
    }

    public static final class id {
        private id(){}

        public static int accessibility_action_clickable_span=2131230731;
        public static int accessibility_custom_action_0=2131230732;
        public static int accessibility_custom_action_1=2131230733;
        public static int accessibility_custom_action_10=2131230734;
        public static int accessibility_custom_action_11=2131230735;
        public static int accessibility_custom_action_12=2131230736;
        public static int accessibility_custom_action_13=2131230737;
        public static int accessibility_custom_action_14=2131230738;
        public static int accessibility_custom_action_15=2131230739;
        public static int accessibility_custom_action_16=2131230740;
        public static int accessibility_custom_action_17=2131230741;
        public static int accessibility_custom_action_18=2131230742;
        public static int accessibility_custom_action_19=2131230743;
        public static int accessibility_custom_action_2=2131230744;
        public static int accessibility_custom_action_20=2131230745;
        public static int accessibility_custom_action_21=2131230746;
        public static int accessibility_custom_action_22=2131230747;
        public static int accessibility_custom_action_23=2131230748;
        public static int accessibility_custom_action_24=2131230749;
        public static int accessibility_custom_action_25=2131230750;
        public static int accessibility_custom_action_26=2131230751;
        public static int accessibility_custom_action_27=2131230752;
        public static int accessibility_custom_action_28=2131230753;
        public static int accessibility_custom_action_29=2131230754;
        public static int accessibility_custom_action_3=2131230755;
        public static int accessibility_custom_action_30=2131230756;
        public static int accessibility_custom_action_31=2131230757;
        public static int accessibility_custom_action_4=2131230758;
        public static int accessibility_custom_action_5=2131230759;
        public static int accessibility_custom_action_6=2131230760;
        public static int accessibility_custom_action_7=2131230761;
        public static int accessibility_custom_action_8=2131230762;
        public static int accessibility_custom_action_9=2131230763;
        public static int action_container=2131230774;
        public static int action_divider=2131230776;
        public static int action_image=2131230777;
        public static int action_text=2131230783;
        public static int actions=2131230789;
        public static int async=2131230826;
        public static int blocking=2131230835;
        public static int chronometer=2131230859;
        public static int dialog_button=2131230890;
        public static int forever=2131230910;
        public static int fragment_container_view_tag=2131230911;
        public static int icon=2131230929;
        public static int icon_group=2131230931;
        public static int info=2131230942;
        public static int italic=2131230944;
        public static int line1=2131230967;
        public static int line3=2131230968;
        public static int normal=2131231051;
        public static int notification_background=2131231053;
        public static int notification_main_column=2131231054;
        public static int notification_main_column_container=2131231055;
        public static int right_icon=2131231093;
        public static int right_side=2131231094;
        public static int special_effects_controller_view_tag=2131231132;
        public static int tag_accessibility_actions=2131231151;
        public static int tag_accessibility_clickable_spans=2131231152;
        public static int tag_accessibility_heading=2131231153;
        public static int tag_accessibility_pane_title=2131231154;
        public static int tag_screen_reader_focusable=2131231158;
        public static int tag_transition_group=2131231160;
        public static int tag_unhandled_key_event_manager=2131231161;
        public static int tag_unhandled_key_listeners=2131231162;
        public static int text=2131231173;
        public static int text2=2131231176;
        public static int time=2131231197;
        public static int title=2131231198;
        public static int view_tree_lifecycle_owner=2131231256;
        public static int view_tree_saved_state_registry_owner=2131231258;
        public static int view_tree_view_model_store_owner=2131231259;
        public static int visible_removing_fragment_view_tag=2131231260;
    }

    public static final class integer {
        private integer(){}

        public static int status_bar_notification_info_maxnum=2131296263;
    }

    public static final class layout {
        private layout(){}

        public static int custom_dialog=2131427367;
        public static int notification_action=2131427418;
        public static int notification_action_tombstone=2131427419;
        public static int notification_template_custom_big=2131427420;
        public static int notification_template_icon_group=2131427421;
        public static int notification_template_part_chronometer=2131427422;
        public static int notification_template_part_time=2131427423;
    }

    public static final class string {
        private string(){}

        public static int status_bar_notification_info_overflow=2131624365;
    }

    public static final class style {
        private style(){}

        public static int TextAppearance_Compat_Notification=2131689745;
        public static int TextAppearance_Compat_Notification_Info=2131689746;
        public static int TextAppearance_Compat_Notification_Line2=2131689747;
        public static int TextAppearance_Compat_Notification_Time=2131689748;
        public static int TextAppearance_Compat_Notification_Title=2131689749;
        public static int Widget_Compat_NotificationActionContainer=2131689858;
        public static int Widget_Compat_NotificationActionText=2131689859;
    }

    public static final class styleable {
        private styleable(){}

        public static int[] ColorStateListItem={16843173, 16843551, 16844359, 2130903094, 2130903247};
        public static int ColorStateListItem_android_color=0;
        public static int ColorStateListItem_android_alpha=1;
        public static int ColorStateListItem_android_lStar=2;
        public static int ColorStateListItem_alpha=3;
        public static int ColorStateListItem_lStar=4;
        public static int[] FontFamily={2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220};
        public static int FontFamily_fontProviderAuthority=0;
        public static int FontFamily_fontProviderCerts=1;
        public static int FontFamily_fontProviderFetchStrategy=2;
        public static int FontFamily_fontProviderFetchTimeout=3;
        public static int FontFamily_fontProviderPackage=4;
        public static int FontFamily_fontProviderQuery=5;
        public static int FontFamily_fontProviderSystemFontFamily=6;
        public static int[] FontFamilyFont={16844082, 16844083, 16844095, 16844143, 16844144, 2130903212, 2130903221, 2130903222, 2130903223, 2130903421};
        public static int FontFamilyFont_android_font=0;
        public static int FontFamilyFont_android_fontWeight=1;
        public static int FontFamilyFont_android_fontStyle=2;
        public static int FontFamilyFont_android_ttcIndex=3;
        public static int FontFamilyFont_android_fontVariationSettings=4;
        public static int FontFamilyFont_font=5;
        public static int FontFamilyFont_fontStyle=6;
        public static int FontFamilyFont_fontVariationSettings=7;
        public static int FontFamilyFont_fontWeight=8;
        public static int FontFamilyFont_ttcIndex=9;
        public static int[] Fragment={16842755, 16842960, 16842961};
        public static int Fragment_android_name=0;
        public static int Fragment_android_id=1;
        public static int Fragment_android_tag=2;
        public static int[] FragmentContainerView={16842755, 16842961};
        public static int FragmentContainerView_android_name=0;
        public static int FragmentContainerView_android_tag=1;
        public static int[] GradientColor=new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColor_android_startColor=0;
        public static int GradientColor_android_endColor=1;
        public static int GradientColor_android_type=2;
        public static int GradientColor_android_centerX=3;
        public static int GradientColor_android_centerY=4;
        public static int GradientColor_android_gradientRadius=5;
        public static int GradientColor_android_tileMode=6;
        public static int GradientColor_android_centerColor=7;
        public static int GradientColor_android_startX=8;
        public static int GradientColor_android_startY=9;
        public static int GradientColor_android_endX=10;
        public static int GradientColor_android_endY=11;
        public static int[] GradientColorItem={16843173, 16844052};
        public static int GradientColorItem_android_color=0;
        public static int GradientColorItem_android_offset=1;
    }
}
