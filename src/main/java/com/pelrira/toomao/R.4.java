package com.pelrira.toomao;

public final class R {

    public static final class drawable {
        public static final int ruzhu_top_view=0x7f0201a7;
        public static final int scan=0x7f0201a8;
        public static final int scan_bt_selector=0x7f0201a9;
        public static final int scan_press=0x7f0201aa;
        public static final int search_bt_selector=0x7f0201ab;
        public static final int search_icon=0x7f0201ac;
        public static final int search_icon_press=0x7f0201ad;
        public static final int search_select=0x7f0201ae;
        public static final int search_unselect=0x7f0201af;
        public static final int secret_dian=0x7f0201b0;
        public static final int selector_chat_add=0x7f0201b1;
        public static final int selector_chat_goods=0x7f0201b2;
        public static final int selector_chat_huodong=0x7f0201b3;
        public static final int selector_chat_pic=0x7f0201b4;
        public static final int selector_chat_shop=0x7f0201b5;
        public static final int selector_citysel_loc=0x7f0201b6;
        public static final int selector_lunkuo=0x7f0201b7;
        public static final int selector_lunkuo_grey=0x7f0201b8;
        public static final int selector_search_goodstab=0x7f0201b9;
        public static final int selector_send_textcolor=0x7f0201ba;
        public static final int selector_tabtextcolor=0x7f0201bb;
        public static final int selector_tabtextcolor2=0x7f0201bc;
        public static final int shadow_left=0x7f0201bd;
        public static final int shape_avd_jump_bg=0x7f0201be;
        public static final int shape_bt_disable=0x7f0201bf;
        public static final int shape_category_item_normal=0x7f0201c0;
        public static final int shape_category_item_press=0x7f0201c1;
        public static final int shape_confirm_bt=0x7f0201c2;
        public static final int shape_confirm_press_bt=0x7f0201c3;
        public static final int shape_contact_bg=0x7f0201c4;
        public static final int shape_contact_bg_press=0x7f0201c5;
        public static final int shape_edit_input=0x7f0201c6;
        public static final int shape_login_confirm_bt=0x7f0201c7;
        public static final int shape_login_confirm_press_bt=0x7f0201c8;
        public static final int shape_myshop_item_bg_selector=0x7f0201c9;
        public static final int shape_order_search_bg=0x7f0201ca;
        public static final int shape_regist_text_bg=0x7f0201cb;
        public static final int shape_search_bt=0x7f0201cc;
        public static final int shape_secret_frame=0x7f0201cd;
        public static final int shape_send_bt=0x7f0201ce;
        public static final int shape_send_press_bt=0x7f0201cf;
        public static final int shape_send_refude_bt=0x7f0201d0;
        public static final int shape_send_refude_press_bt=0x7f0201d1;
        public static final int shape_shop_name_bg=0x7f0201d2;
        public static final int shape_start_bt=0x7f0201d3;
        public static final int shape_start_press_bt=0x7f0201d4;
        public static final int shared_icon_firend=0x7f0201d5;
        public static final int shared_icon_lianjie=0x7f0201d6;
        public static final int shared_icon_qq=0x7f0201d7;
        public static final int shared_icon_qzone=0x7f0201d8;
        public static final int shared_icon_wechat=0x7f0201d9;
        public static final int shezhi=0x7f0201da;
        public static final int shop_grid_item_account_manager_img_selector=0x7f0201db;
        public static final int shop_grid_item_dingdan_img_selector=0x7f0201dc;
        public static final int shop_grid_item_dongtai_img_selector=0x7f0201dd;
        public static final int shop_grid_item_myshop_img_selector=0x7f0201de;
        public static final int shop_grid_item_sishu_img_selector=0x7f0201df;
        public static final int shop_grid_item_xuanchuan_img_selector=0x7f0201e0;
        public static final int shop_identify_down_array=0x7f0201e1;
        public static final int shop_identify_right_array=0x7f0201e2;
        public static final int shop_imgs_item_selector=0x7f0201e3;
        public static final int shopinfo_bg=0x7f0201e4;
        public static final int shopinfo_dibiao=0x7f0201e5;
        public static final int shopinfo_lvse=0x7f0201e6;
        public static final int shopinfo_wugong=0x7f0201e7;
        public static final int shopinfo_youji=0x7f0201e8;
        public static final int shoping_car_no_data=0x7f0201e9;
        public static final int shouhuoren=0x7f0201ea;
        public static final int show_secret=0x7f0201eb;
        public static final int signin_local_gallry=0x7f0201ec;
        public static final int sishu=0x7f0201ed;
        public static final int sishu_press=0x7f0201ee;
        public static final int sky=0x7f0201ef;
        public static final int slidetab_bg_press=0x7f0201f0;
        public static final int smssdk_back_arrow=0x7f0201f1;
        public static final int smssdk_back_arrow2=0x7f0201f2;
        public static final int smssdk_cl_divider=0x7f0201f3;
        public static final int smssdk_clear_search=0x7f0201f4;
        public static final int smssdk_cp_default_avatar=0x7f0201f5;
        public static final int smssdk_default_avatar=0x7f0201f6;
        public static final int smssdk_dialog_back=0x7f0201f7;
        public static final int smssdk_dialog_bg=0x7f0201f8;
        public static final int smssdk_input_bg_focus=0x7f0201f9;
        public static final int smssdk_input_bg_normal=0x7f0201fa;
        public static final int smssdk_input_bg_special_focus=0x7f0201fb;
        public static final int smssdk_input_bg_special_normal=0x7f0201fc;
        public static final int smssdk_search_icon=0x7f0201fd;
        public static final int smssdk_sharesdk_icon=0x7f0201fe;
        public static final int sns_qqfriends_icon=0x7f0201ff;
        public static final int sns_qzone_icon=0x7f020200;
        public static final int sns_sina_icon=0x7f020201;
        public static final int sns_weixin_icon=0x7f020202;
        public static final int sns_weixin_timeline_icon=0x7f020203;
        public static final int square_map_black=0x7f020204;
        public static final int square_map_white=0x7f020205;
        public static final int square_msg_black=0x7f020206;
        public static final int square_msg_white=0x7f020207;
        public static final int square_search_black=0x7f020208;
        public static final int square_search_white=0x7f020209;
        public static final int ssdk_auth_title_back=0x7f02020a;
        public static final int ssdk_back_arr=0x7f02020b;
        public static final int ssdk_logo=0x7f02020c;
        public static final int ssdk_title_div=0x7f02020d;
        public static final int success_modle=0x7f02020e;
        public static final int success_modle0=0x7f02020f;
        public static final int success_modle1=0x7f020210;
        public static final int success_modle2=0x7f020211;
        public static final int success_modle3=0x7f020212;
        public static final int success_modle4=0x7f020213;
        public static final int success_modle_press=0x7f020214;
        public static final int success_modle_selector=0x7f020215;
        public static final int sun=0x7f020216;
        public static final int tab_text_selector=0x7f020217;
        public static final int take_pic=0x7f020218;
        public static final int ticket_left_bg=0x7f020219;
        public static final int ticket_left_graybg=0x7f02021a;
        public static final int ticket_right_bg=0x7f02021b;
        public static final int ticket_timeout=0x7f02021c;
        public static final int ticket_use=0x7f02021d;
        public static final int timestampe_bg=0x7f02021e;
        public static final int to_group_details_normal=0x7f02021f;
        public static final int trans_color=0x7f020266;
        public static final int tuiguang_bg=0x7f020220;
        public static final int type_select_btn_nor=0x7f020221;
        public static final int type_select_btn_pressed=0x7f020222;
        public static final int umeng_common_gradient_green=0x7f020223;
        public static final int umeng_common_gradient_orange=0x7f020224;
        public static final int umeng_common_gradient_red=0x7f020225;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020226;
        public static final int umeng_update_btn_check_off_holo_light=0x7f020227;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020228;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020229;
        public static final int umeng_update_btn_check_on_holo_light=0x7f02022a;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02022b;
        public static final int umeng_update_button_cancel_bg_focused=0x7f02022c;
        public static final int umeng_update_button_cancel_bg_normal=0x7f02022d;
        public static final int umeng_update_button_cancel_bg_selector=0x7f02022e;
        public static final int umeng_update_button_cancel_bg_tap=0x7f02022f;
        public static final int umeng_update_button_check_selector=0x7f020230;
        public static final int umeng_update_button_close_bg_selector=0x7f020231;
        public static final int umeng_update_button_ok_bg_focused=0x7f020232;
        public static final int umeng_update_button_ok_bg_normal=0x7f020233;
        public static final int umeng_update_button_ok_bg_selector=0x7f020234;
        public static final int umeng_update_button_ok_bg_tap=0x7f020235;
        public static final int umeng_update_close_bg_normal=0x7f020236;
        public static final int umeng_update_close_bg_tap=0x7f020237;
        public static final int umeng_update_dialog_bg=0x7f020238;
        public static final int umeng_update_title_bg=0x7f020239;
        public static final int umeng_update_wifi_disable=0x7f02023a;
        public static final int uncheck=0x7f02023b;
        public static final int userhelp_start_button_selector=0x7f02023c;
        public static final int video_download_btn_nor=0x7f02023d;
        public static final int voice_unread=0x7f02023e;
        public static final int wechat_pressed=0x7f02023f;
        public static final int wechat_unpressed=0x7f020240;
        public static final int weixin_icon=0x7f020241;
        public static final int white_color_drawable=0x7f020267;
        public static final int white_color_trans=0x7f020268;
        public static final int wodedianpuanxia=0x7f020242;
        public static final int woyaokaidian_pressed=0x7f020243;
        public static final int wuliu=0x7f020244;
        public static final int xingye=0x7f020245;
        public static final int xuan_bg=0x7f020246;
        public static final int xuanchuanhuodong=0x7f020247;
        public static final int xuanchuanhuodonganxia=0x7f020248;
        public static final int xuanzhongtub=0x7f020249;
        public static final int yanzhengma_img=0x7f02024a;
        public static final int yinhangka=0x7f02024b;
        public static final int yuanjian_grey_all=0x7f02024c;
        public static final int yuanjiao_gray_yuan=0x7f02024d;
        public static final int yuanjiao_orange_yuan=0x7f02024e;
        public static final int yuanjiao_white=0x7f02024f;
        public static final int yuanjiao_white_lunkuo=0x7f020250;
        public static final int yuanjiao_white_noback=0x7f020251;
        public static final int yulan=0x7f020252;
        public static final int yulan_hong=0x7f020253;
        public static final int zhangdanguanl=0x7f020254;
        public static final int zhanghuguanlianxia=0x7f020255;
        public static final int zhanghumingxi=0x7f020256;
        public static final int zhaoshang=0x7f020257;
        public static final int zhifubao=0x7f020258;
        public static final int zhongguo=0x7f020259;
        public static final int zhongxin=0x7f02025a;
    }
    public static final class dimen {

        public static final int activity_horizontal_margin=0x7f060001;

        public static final int activity_vertical_margin=0x7f060002;

        public static final int borderoutside=0x7f060003;

        public static final int call_button_padding_left=0x7f060004;

        public static final int call_button_padding_right=0x7f060005;

        public static final int call_button_padding_vertical=0x7f060006;

        public static final int check_w=0x7f060007;

        public static final int default_tab_indicator_paddingbottom=0x7f060008;

        public static final int default_tab_indicator_paddingleft=0x7f060009;

        public static final int default_tab_indicator_paddingright=0x7f06000a;

        public static final int default_tab_indicator_paddingtop=0x7f06000b;

        public static final int default_tab_indicator_selected_height=0x7f06000c;

        public static final int default_tab_indicator_textsize=0x7f06000d;

        public static final int default_tab_indicator_textsize2=0x7f06000e;

        public static final int default_tab_indicator_unselected_height=0x7f06000f;

        public static final int dp1=0x7f060010;

        public static final int dp30=0x7f060011;

        public static final int field_margin_right=0x7f060012;

        public static final int field_textsize=0x7f060013;

        public static final int height_row_weixin=0x7f060014;

        public static final int height_top_bar=0x7f060015;

        public static final int image_thumbnail_size=0x7f060016;

        public static final int image_thumbnail_spacing=0x7f060017;

        public static final int indicator_corner_radius=0x7f060018;

        public static final int indicator_height=0x7f060019;

        public static final int indicator_internal_padding=0x7f06001a;

        public static final int indicator_right_padding=0x7f06001b;

        public static final int margin_chat_activity=0x7f06001c;

        public static final int mc_chat_box_height=0x7f06001d;

        public static final int mc_title_height=0x7f06001e;

        public static final int padding_search_bar=0x7f06001f;

        public static final int popcity_name_size=0x7f060000;

        public static final int sidebar_text_size=0x7f060020;

        public static final int size_avatar=0x7f060021;

        public static final int tab_text_padding=0x7f060022;

        public static final int tab_text_size=0x7f060023;

        public static final int tag_text_size=0x7f060024;

    }
    public static final class color {

        public static final int background_tab_pressed=0x7f0a0000;

        public static final int black=0x7f0a0001;

        public static final int black_deep=0x7f0a0002;

        public static final int bottom_bar_normal_bg=0x7f0a0003;

        public static final int bottom_text_color_normal=0x7f0a0004;

        public static final int btn_blue_normal=0x7f0a0005;

        public static final int btn_blue_pressed=0x7f0a0006;

        public static final int btn_gray_normal=0x7f0a0007;

        public static final int btn_gray_pressed=0x7f0a0008;

        public static final int btn_gray_pressed_status=0x7f0a0009;

        public static final int btn_green_noraml=0x7f0a000a;

        public static final int btn_green_pressed=0x7f0a000b;

        public static final int btn_login_normal=0x7f0a000c;

        public static final int btn_login_pressed=0x7f0a000d;

        public static final int btn_logout_normal=0x7f0a000e;

        public static final int btn_logout_pressed=0x7f0a000f;

        public static final int btn_pressed_green_solid=0x7f0a0010;

        public static final int btn_register_normal=0x7f0a0011;

        public static final int btn_register_pressed=0x7f0a0012;

        public static final int btn_white_normal=0x7f0a0013;

        public static final int btn_white_pressed=0x7f0a0014;

        public static final int category_bg=0x7f0a0015;

        public static final int category_item_press_color=0x7f0a0016;

        public static final int common_bg=0x7f0a0017;

        public static final int common_bottom_bar_normal_bg=0x7f0a0018;

        public static final int common_bottom_bar_selected_bg=0x7f0a0019;

        public static final int common_botton_bar_blue=0x7f0a001a;

        public static final int common_top_bar_blue=0x7f0a001b;

        public static final int confirm_bt_disable_color=0x7f0a001c;

        public static final int confirm_bt_press_color=0x7f0a001d;

        public static final int contents_text=0x7f0a001e;

        public static final int dash_color=0x7f0a001f;

        public static final int default_overlay_color=0x7f0a0020;

        public static final int default_tab_indicator_selected_color=0x7f0a0021;

        public static final int default_tab_indicator_selected_color2=0x7f0a0022;

        public static final int default_tab_indicator_unselected_color=0x7f0a0023;

        public static final int default_tab_indicator_unselected_color2=0x7f0a0024;

        public static final int divider_list=0x7f0a0025;

        public static final int dongtai_bg=0x7f0a0026;

        public static final int encode_view=0x7f0a0027;

        public static final int error_item_color=0x7f0a0028;

        public static final int gold=0x7f0a0029;

        public static final int gray_bg=0x7f0a002a;

        public static final int gray_normal=0x7f0a002b;

        public static final int gray_pressed=0x7f0a002c;

        public static final int green_color=0x7f0a002d;

        public static final int grid_state_focused=0x7f0a002e;

        public static final int grid_state_pressed=0x7f0a002f;

        public static final int help_button_view=0x7f0a0030;

        public static final int help_view=0x7f0a0031;

        public static final int holo_blue=0x7f0a0032;

        public static final int identify_item_bg=0x7f0a0033;

        public static final int identify_line=0x7f0a0034;

        public static final int invilide_bg_color=0x7f0a0035;

        public static final int item_bg=0x7f0a0036;

        public static final int item_black=0x7f0a0037;

        public static final int item_deep_gray=0x7f0a0038;

        public static final int item_gray=0x7f0a0039;

        public static final int item_light_black=0x7f0a003a;

        public static final int item_lv_gray=0x7f0a003b;

        public static final int item_orange=0x7f0a003c;

        public static final int item_search_titletv=0x7f0a003d;

        public static final int item_share_bg=0x7f0a003e;

        public static final int item_shopping_tabbg=0x7f0a003f;

        public static final int item_shopping_tagtitle=0x7f0a0040;

        public static final int item_view_gray=0x7f0a0041;

        public static final int jiesuan_press_color=0x7f0a0042;

        public static final int key_board_bg=0x7f0a0043;

        public static final int line_color=0x7f0a0044;

        public static final int line_color_drawable=0x7f0a0045;

        public static final int mc_chat_box_bg=0x7f0a0046;

        public static final int mc_chat_text=0x7f0a0047;

        public static final int mc_event_gray=0x7f0a0048;

        public static final int mc_leave_msg_tip_bg=0x7f0a0049;

        public static final int mc_net_not_work_bg=0x7f0a004a;

        public static final int mc_normal_text_white=0x7f0a004b;

        public static final int mc_play_circle_progress=0x7f0a004c;

        public static final int mc_play_circle_round=0x7f0a004d;

        public static final int mc_send_btn_bg=0x7f0a004e;

        public static final int mc_title=0x7f0a004f;

        public static final int miaobian=0x7f0a0050;

        public static final int nav_text_color=0x7f0a0051;

        public static final int orange=0x7f0a0052;

        public static final int pop_line_color=0x7f0a0053;

        public static final int possible_result_points=0x7f0a0054;

        public static final int pull_refresh_textview=0x7f0a0055;

        public static final int refude_color=0x7f0a0056;

        public static final int refude_press_color=0x7f0a0057;

        public static final int result_image_border=0x7f0a0058;

        public static final int result_minor_text=0x7f0a0059;

        public static final int result_points=0x7f0a005a;

        public static final int result_text=0x7f0a005b;

        public static final int result_view=0x7f0a005c;

        public static final int sbc_header_text=0x7f0a005d;

        public static final int sbc_header_view=0x7f0a005e;

        public static final int sbc_layout_view=0x7f0a005f;

        public static final int sbc_list_item=0x7f0a0060;

        public static final int sbc_page_number_text=0x7f0a0061;

        public static final int sbc_snippet_text=0x7f0a0062;

        public static final int search_et_hint=0x7f0a0063;

        public static final int share_text=0x7f0a0064;

        public static final int share_view=0x7f0a0065;

        public static final int status_text=0x7f0a0066;

        public static final int status_view=0x7f0a0067;

        public static final int super_diao=0x7f0a0068;

        public static final int tab_top_line=0x7f0a0069;

        public static final int tb_munion_item_force=0x7f0a006a;

        public static final int text_grey=0x7f0a006b;

        public static final int title_text_press=0x7f0a006c;

        public static final int toomao_normal_title=0x7f0a006d;

        public static final int top_bar_normal_bg=0x7f0a006e;

        public static final int transparent=0x7f0a006f;

        public static final int viewfinder_frame=0x7f0a0070;

        public static final int viewfinder_laser=0x7f0a0071;

        public static final int viewfinder_mask=0x7f0a0072;

        public static final int voip_interface_text_color=0x7f0a0073;

        public static final int w_white_shade=0x7f0a0074;

        public static final int w_white_trans=0x7f0a0075;

        public static final int white_color=0x7f0a0076;

        public static final int white_color_drawable=0x7f0a0077;

        public static final int white_color_tran=0x7f0a0078;

        public static final int xiajia_press=0x7f0a0079;

    }
    public static final class attr {

        public static final int blurRadius=0x7f01001b;

        public static final int border_color=0x7f010001;

        public static final int border_width=0x7f010000;

        public static final int downsampleFactor=0x7f01001c;

        public static final int fadeEnabled=0x7f010003;

        public static final int outlineColor=0x7f010005;

        public static final int outlineEnabled=0x7f010004;

        public static final int line_color=0x7f010006;

        public static final int line_style=0x7f010007;

        public static final int layout_heightPercent=0x7f010009;

        public static final int layout_widthPercent=0x7f010008;

        public static final int layout_marginBottomPercent=0x7f01000e;

        public static final int layout_marginEndPercent=0x7f010010;

        public static final int layout_marginLeftPercent=0x7f01000b;

        public static final int layout_marginPercent=0x7f01000a;

        public static final int layout_marginRightPercent=0x7f01000d;

        public static final int layout_marginStartPercent=0x7f01000f;

        public static final int layout_marginTopPercent=0x7f01000c;

        public static final int layout_maxHeightPercent=0x7f010013;

        public static final int layout_maxWidthPercent=0x7f010012;

        public static final int layout_minHeightPercent=0x7f010015;

        public static final int layout_minWidthPercent=0x7f010014;

        public static final int layout_paddingBottomPercent=0x7f010018;

        public static final int layout_paddingLeftPercent=0x7f010019;

        public static final int layout_paddingPercent=0x7f010016;

        public static final int layout_paddingRightPercent=0x7f01001a;

        public static final int layout_paddingTopPercent=0x7f010017;

        public static final int layout_textSizePercent=0x7f010011;

        public static final int overlayColor=0x7f01001d;

        public static final int type=0x7f01001e;

        public static final int textColor=0x7f01001f;

        public static final int textSize=0x7f010020;

        public static final int selectedColor=0x7f010021;

        public static final int selectedHeight=0x7f010022;

        public static final int style=0x7f010002;

        public static final int unSelectedHeight=0x7f010023;

        public static final int unselectedColor=0x7f010024;

        public static final int paddingLeft=0x7f010025;

        public static final int paddingRight=0x7f010026;

        public static final int paddingTop=0x7f010027;

        public static final int paddingBottom=0x7f010028;

        public static final int item_count=0x7f010029;

    }
    public static final class array {
        public static final int jazzy_effects=0x7f090000;
    }
    public static final class anim {

        public static final int comm_scale_in=0x7f040000;

        public static final int comm_scale_out=0x7f040001;

        public static final int comm_slide_in_from_right=0x7f040002;

        public static final int comm_slide_out_to_right=0x7f040003;

        public static final int loading=0x7f040004;

        public static final int pop_search_keyin=0x7f040005;

        public static final int pop_search_keyout=0x7f040006;

        public static final int push_bottom_in=0x7f040007;

        public static final int push_bottom_out=0x7f040008;

        public static final int rotate_anim=0x7f040009;

        public static final int zoom_in=0x7f04000a;

        public static final int zoom_in_selsort=0x7f04000b;

    }
}
