package com.cybezo.decoder;

/**
 * Each field is a static final int with a constant initializer, so Java copies the value into
 * every class that reads it when that class is compiled; changing a number here leaves those
 * readers holding the old value until they are recompiled.
 */
public final class R$id {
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
