package com.cybezo.decoder;

/**
 * The previewer library's resources. Its ids, layouts and strings keep their own numbers; its
 * drawables and colours are those that aapt builds into the app's table (com.cybezo.egekit.R).
 */
public final class R {
    public static final class drawable {
        public static final int decoder_vector_audio = com.cybezo.egekit.R.drawable.decoder_vector_audio;
    }

    public static final class color {
        public static final int decoder_brown_preview_bg = com.cybezo.egekit.R.color.decoder_brown_preview_bg;
        public static final int decoder_preview_bottom_bg = com.cybezo.egekit.R.color.decoder_preview_bottom_bg;
    }

    /**
     * Each field is a static final int with a constant initializer, so Java copies the value into
     * every class that reads it when that class is compiled; changing a number here leaves those
     * readers holding the old value until they are recompiled.
     */
    public static final class id {
        /**
         * Values rise in the ASCII order of the names, so capitalised names such as PreviewPageImageView
         * come before lowercase ones like action_bar. A new entry keeps this ordering only if its value
         * falls between the values of its neighbours.
         */
        public static final int PreviewPageImageView = 2131230724;

        public static final int PreviewPageLinearLayout = 2131230725;

        public static final int PreviewPageNumber = 2131230726;

        public static final int action_bar = 2131230730;

        public static final int action_bar_activity_content = 2131230731;

        public static final int action_bar_container = 2131230732;

        public static final int action_bar_root = 2131230733;

        public static final int action_bar_spinner = 2131230734;

        public static final int action_bar_subtitle = 2131230735;

        public static final int action_bar_title = 2131230736;

        public static final int action_container = 2131230737;

        public static final int action_context_bar = 2131230738;

        public static final int action_divider = 2131230739;

        public static final int action_image = 2131230740;

        public static final int action_menu_divider = 2131230741;

        public static final int action_menu_presenter = 2131230742;

        public static final int action_mode_bar = 2131230743;

        public static final int action_mode_bar_stub = 2131230744;

        public static final int action_mode_close_button = 2131230745;

        public static final int action_text = 2131230746;

        public static final int actions = 2131230747;

        public static final int activity_chooser_view_content = 2131230748;

        public static final int activity_media = 2131230749;

        public static final int add = 2131230750;

        public static final int alertTitle = 2131230751;

        /**
         * The values are not contiguous. alertTitle is 2131230751 and async is 2131230763, a gap of 12,
         * so an id can never be found by adding an offset to another id.
         */
        public static final int async = 2131230763;

        public static final int blocking = 2131230768;

        public static final int bottom = 2131230769;

        public static final int btn_sp = 2131230770;

        public static final int buttonPanel = 2131230771;

        public static final int checkbox = 2131230778;

        public static final int chronometer = 2131230779;

        public static final int circle_progress = 2131230780;

        public static final int contentPanel = 2131230785;

        public static final int custom = 2131230786;

        public static final int customPanel = 2131230787;

        public static final int decor_content_parent = 2131230788;

        public static final int default_activity_button = 2131230789;

        public static final int edit_query = 2131230796;

        public static final int end = 2131230797;

        public static final int expand_activities_button = 2131230799;

        public static final int expanded_menu = 2131230800;

        public static final int forever = 2131230807;

        public static final int home = 2131230809;

        public static final int icon = 2131230811;

        public static final int icon_group = 2131230812;

        public static final int image = 2131230814;

        public static final int imageContent = 2131230815;

        public static final int info = 2131230820;

        public static final int italic = 2131230821;

        public static final int item_touch_helper_previous_elevation = 2131230822;

        public static final int iv_back = 2131230823;

        public static final int iv_center_btn = 2131230824;

        public static final int iv_start_play = 2131230826;

        public static final int iv_thumb_img = 2131230827;

        public static final int left = 2131230830;

        /**
         * line1 is 2131230832 and line3 is 2131230833. The names skip a digit but the values are
         * adjacent, so the digits in a name say nothing about its value.
         */
        public static final int line1 = 2131230832;

        public static final int line3 = 2131230833;

        public static final int listMode = 2131230834;

        public static final int list_item = 2131230835;

        public static final int ll_bottom_view = 2131230837;

        public static final int ll_top_view = 2131230838;

        public static final int loading_progress = 2131230840;

        public static final int message = 2131230842;

        public static final int multiply = 2131230844;

        public static final int none = 2131230846;

        public static final int normal = 2131230847;

        public static final int notification_background = 2131230848;

        public static final int notification_main_column = 2131230849;

        public static final int notification_main_column_container = 2131230850;

        public static final int parentPanel = 2131230851;

        public static final int pdf_view = 2131230852;

        public static final int progress_circular = 2131230853;

        public static final int progress_horizontal = 2131230854;

        public static final int radio = 2131230855;

        public static final int right = 2131230856;

        public static final int right_icon = 2131230857;

        public static final int right_side = 2131230858;

        public static final int screen = 2131230861;

        public static final int scrollIndicatorDown = 2131230862;

        public static final int scrollIndicatorUp = 2131230863;

        public static final int scrollView = 2131230864;

        public static final int scroll_handler = 2131230865;

        public static final int search_badge = 2131230866;

        public static final int search_bar = 2131230867;

        public static final int search_button = 2131230868;

        public static final int search_close_btn = 2131230869;

        public static final int search_edit_frame = 2131230870;

        public static final int search_go_btn = 2131230871;

        public static final int search_mag_icon = 2131230872;

        public static final int search_plate = 2131230873;

        public static final int search_src_text = 2131230874;

        public static final int search_voice_btn = 2131230875;

        public static final int seek_bar = 2131230876;

        public static final int select_dialog_listview = 2131230877;

        public static final int shortcut = 2131230878;

        public static final int spacer = 2131230882;

        public static final int split_action_bar = 2131230883;

        public static final int src_atop = 2131230884;

        public static final int src_in = 2131230885;

        public static final int src_over = 2131230886;

        public static final int start = 2131230887;

        public static final int submenuarrow = 2131230889;

        public static final int submit_area = 2131230890;

        public static final int tabMode = 2131230891;

        public static final int tag_transition_group = 2131230892;

        public static final int text = 2131230893;

        public static final int text2 = 2131230894;

        public static final int textSpacerNoButtons = 2131230895;

        public static final int textSpacerNoTitle = 2131230896;

        public static final int time = 2131230908;

        public static final int title = 2131230909;

        public static final int titleDividerNoCustom = 2131230910;

        public static final int title_template = 2131230911;

        public static final int top = 2131230912;

        public static final int topPanel = 2131230913;

        public static final int tv_number = 2131230914;

        public static final int tv_time_current = 2131230915;

        public static final int tv_time_total = 2131230916;

        public static final int tv_title = 2131230917;

        public static final int uniform = 2131230918;

        public static final int up = 2131230919;

        /**
         * All ids here lie between 2131230724 and 2131230927. That range shares no value with the layout
         * or string constants, so an id from this class never equals one of those.
         */
        public static final int vp_pdf = 2131230924;

        public static final int wrap_content = 2131230926;

        public static final int wv_preview = 2131230927;
    }

    /**
     * As with the id constants, each value is copied into its readers at compile time. A changed
     * number takes effect only after those readers are recompiled.
     */
    public static final class layout {
        public static final int abc_action_bar_title_item = 2131361792;

        public static final int abc_action_bar_up_container = 2131361793;

        public static final int abc_action_menu_item_layout = 2131361794;

        public static final int abc_action_menu_layout = 2131361795;

        public static final int abc_action_mode_bar = 2131361796;

        public static final int abc_action_mode_close_item_material = 2131361797;

        public static final int abc_activity_chooser_view = 2131361798;

        public static final int abc_activity_chooser_view_list_item = 2131361799;

        public static final int abc_alert_dialog_button_bar_material = 2131361800;

        public static final int abc_alert_dialog_material = 2131361801;

        public static final int abc_alert_dialog_title_material = 2131361802;

        public static final int abc_dialog_title_material = 2131361803;

        public static final int abc_expanded_menu_layout = 2131361804;

        public static final int abc_list_menu_item_checkbox = 2131361805;

        public static final int abc_list_menu_item_icon = 2131361806;

        public static final int abc_list_menu_item_layout = 2131361807;

        public static final int abc_list_menu_item_radio = 2131361808;

        public static final int abc_popup_menu_header_item_layout = 2131361809;

        public static final int abc_popup_menu_item_layout = 2131361810;

        public static final int abc_screen_content_include = 2131361811;

        public static final int abc_screen_simple = 2131361812;

        public static final int abc_screen_simple_overlay_action_mode = 2131361813;

        public static final int abc_screen_toolbar = 2131361814;

        public static final int abc_search_dropdown_item_icons_2line = 2131361815;

        public static final int abc_search_view = 2131361816;

        public static final int abc_select_dialog_material = 2131361817;

        public static final int abc_tooltip = 2131361818;

        /**
         * abc_tooltip is 2131361818 and controlbar_layout is 2131361821, skipping two values, so a
         * layout cannot be reached by counting on from a known one.
         */
        public static final int controlbar_layout = 2131361821;

        public static final int decoder_activity_media = 2131361822;

        public static final int decoder_layout_horizontal_pdf_view = 2131361823;

        public static final int decoder_layout_image_page = 2131361824;

        public static final int decoder_layout_media_preview_fragment = 2131361825;

        public static final int decoder_layout_vertical_pdf_view = 2131361826;

        public static final int decoder_layout_web_preview = 2131361827;

        public static final int decoder_preview_pager_item_layout = 2131361828;

        public static final int decoder_textentry = 2131361829;

        public static final int notification_action = 2131361836;

        public static final int notification_action_tombstone = 2131361837;

        public static final int notification_template_custom_big = 2131361844;

        public static final int notification_template_icon_group = 2131361845;

        public static final int notification_template_part_chronometer = 2131361849;

        public static final int notification_template_part_time = 2131361850;

        public static final int select_dialog_item_material = 2131361851;

        public static final int select_dialog_multichoice_material = 2131361852;

        public static final int select_dialog_singlechoice_material = 2131361853;

        /**
         * Layout values run from 2131361792 to 2131361854, apart from the id and string ranges, so a
         * layout constant used where an id is expected equals no id constant.
         */
        public static final int support_simple_spinner_dropdown_item = 2131361854;
    }

    /**
     * These are compile-time constants like those in the other resource classes. Code that reads them
     * keeps its own copy of each value until it is recompiled, so a number changed here is not seen by
     * that code.
     */
    public static final class string {
        /**
         * Entries are ordered by name, and the values rise with that order, from 2131492864 here to
         * 2131492968 at the end. None of these values is shared with the id or layout constants.
         */
        public static final int abc_action_bar_home_description = 2131492864;

        public static final int abc_action_bar_up_description = 2131492865;

        public static final int abc_action_menu_overflow_description = 2131492866;

        public static final int abc_action_mode_done = 2131492867;

        public static final int abc_activity_chooser_view_see_all = 2131492868;

        public static final int abc_activitychooserview_choose_application = 2131492869;

        public static final int abc_capital_off = 2131492870;

        public static final int abc_capital_on = 2131492871;

        public static final int abc_font_family_body_1_material = 2131492872;

        public static final int abc_font_family_body_2_material = 2131492873;

        public static final int abc_font_family_button_material = 2131492874;

        public static final int abc_font_family_caption_material = 2131492875;

        public static final int abc_font_family_display_1_material = 2131492876;

        public static final int abc_font_family_display_2_material = 2131492877;

        public static final int abc_font_family_display_3_material = 2131492878;

        public static final int abc_font_family_display_4_material = 2131492879;

        public static final int abc_font_family_headline_material = 2131492880;

        public static final int abc_font_family_menu_material = 2131492881;

        public static final int abc_font_family_subhead_material = 2131492882;

        public static final int abc_font_family_title_material = 2131492883;

        public static final int abc_search_hint = 2131492884;

        public static final int abc_searchview_description_clear = 2131492885;

        public static final int abc_searchview_description_query = 2131492886;

        public static final int abc_searchview_description_search = 2131492887;

        public static final int abc_searchview_description_submit = 2131492888;

        public static final int abc_searchview_description_voice = 2131492889;

        public static final int abc_shareactionprovider_share_with = 2131492890;

        public static final int abc_shareactionprovider_share_with_application = 2131492891;

        public static final int abc_toolbar_collapse_description = 2131492892;

        /**
         * app_name is 2131492893 and decoder_document_open_failed is 2131492900, a gap of 7. The values
         * are not a dense index, so they cannot serve as positions in an array or list.
         */
        public static final int app_name = 2131492893;

        public static final int decoder_document_open_failed = 2131492900;

        public static final int decoder_enter_password = 2131492901;

        public static final int decoder_file_been_deleted = 2131492902;

        public static final int decoder_loading_with_ending = 2131492903;

        public static final int decoder_media_player_error = 2131492904;

        public static final int mupdf_accept = 2131492911;

        public static final int mupdf_app_name = 2131492912;

        public static final int mupdf_cancel = 2131492913;

        public static final int mupdf_cannot_open_buffer = 2131492914;

        public static final int mupdf_cannot_open_document = 2131492915;

        /**
         * This name differs from mupdf_cannot_open_document only by the _Reason suffix, and the two
         * values are adjacent (2131492915 and 2131492916). A one-word slip in a reference therefore
         * selects the neighbouring entry without any compile error.
         */
        public static final int mupdf_cannot_open_document_Reason = 2131492916;

        public static final int mupdf_cannot_open_file_Path = 2131492917;

        public static final int mupdf_choose_value = 2131492918;

        public static final int mupdf_copied_to_clipboard = 2131492919;

        public static final int mupdf_copy = 2131492920;

        public static final int mupdf_copy_text = 2131492921;

        public static final int mupdf_copy_text_to_the_clipboard = 2131492922;

        public static final int mupdf_delete = 2131492923;

        public static final int mupdf_dismiss = 2131492924;

        public static final int mupdf_document_has_changes_save_them_ = 2131492925;

        public static final int mupdf_draw_annotation = 2131492926;

        public static final int mupdf_edit_annotations = 2131492927;

        /**
         * decoder_enter_password (2131492901) and this constant are separate fields despite the shared
         * suffix, so swapping one for the other selects a different string entry.
         */
        public static final int mupdf_enter_password = 2131492928;

        public static final int mupdf_entering_reflow_mode = 2131492929;

        public static final int mupdf_fill_out_text_field = 2131492930;

        public static final int mupdf_format_currently_not_supported = 2131492931;

        public static final int mupdf_highlight = 2131492932;

        public static final int mupdf_ink = 2131492933;

        public static final int mupdf_leaving_reflow_mode = 2131492934;

        public static final int mupdf_more = 2131492935;

        public static final int mupdf_no = 2131492936;

        public static final int mupdf_no_further_occurrences_found = 2131492937;

        public static final int mupdf_no_media_hint = 2131492938;

        public static final int mupdf_no_media_warning = 2131492939;

        public static final int mupdf_no_text_selected = 2131492940;

        public static final int mupdf_not_supported = 2131492941;

        public static final int mupdf_nothing_to_save = 2131492942;

        public static final int mupdf_okay = 2131492943;

        public static final int mupdf_outline_title = 2131492944;

        public static final int mupdf_parent_directory = 2131492945;

        public static final int mupdf_picker_title_App_Ver_Dir = 2131492946;

        public static final int mupdf_print = 2131492947;

        public static final int mupdf_print_failed = 2131492948;

        public static final int mupdf_save = 2131492949;

        public static final int mupdf_search = 2131492950;

        public static final int mupdf_search_backwards = 2131492951;

        public static final int mupdf_search_document = 2131492952;

        public static final int mupdf_search_forwards = 2131492953;

        public static final int mupdf_searching_ = 2131492954;

        public static final int mupdf_select = 2131492955;

        public static final int mupdf_select_text = 2131492956;

        public static final int mupdf_strike_out = 2131492957;

        public static final int mupdf_text_not_found = 2131492958;

        public static final int mupdf_toggle_links = 2131492959;

        public static final int mupdf_underline = 2131492960;

        public static final int mupdf_yes = 2131492961;

        public static final int search_menu_title = 2131492967;

        public static final int status_bar_notification_info_overflow = 2131492968;
    }
}
