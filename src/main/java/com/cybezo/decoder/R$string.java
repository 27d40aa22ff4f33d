package com.cybezo.decoder;

/**
 * These are compile-time constants like those in the other resource classes. Code that reads them
 * keeps its own copy of each value until it is recompiled, so a number changed here is not seen by
 * that code.
 */
public final class R$string {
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
