package com.cybezo.decoder;

/**
 * As with the id constants, each value is copied into its readers at compile time. A changed
 * number takes effect only after those readers are recompiled.
 */
public final class R$layout {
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
