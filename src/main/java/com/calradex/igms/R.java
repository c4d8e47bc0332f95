package com.calradex.igms;

public final class R {

    public static final class anim {
        public static int slide_in_right = 2130772012;
        public static int slide_out_left = 2130772013;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int bot_text_color = 2131034146;
        public static int bot_text_color2 = 2131034147;
        public static int bulletColorRes = 2131034154;
        public static int colorAccent = 2131034161;
        public static int colorNormal = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int colorRecording = 2131034165;
        public static int colorRed = 2131034166;
        public static int default_color = 2131034167;
        public static int default_color2 = 2131034168;
        public static int default_color_lite = 2131034169;
        public static int default_color_lite2 = 2131034170;
        public static int default_color_prev = 2131034171;
        public static int user_message_color = 2131034868;
        public static int user_text_color = 2131034869;
        public static int violet = 2131034870;
        public static int white = 2131034871;
        public static int your_selected_color = 2131034872;
        public static int your_selected_color2 = 2131034873;

        private color() {
        }
    }

    public static final class dimen {
        public static int drawable_padding = 2131099792;
        public static int grid_item_size = 2131099796;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int border_bottom = 2131165306;
        public static int btn_background = 2131165307;
        public static int button_border = 2131165316;
        public static int button_selector = 2131165317;
        public static int edittext_background = 2131165323;
        public static int edt_background = 2131165324;
        public static int fab_selector = 2131165325;
        public static int gradient_background = 2131165326;
        public static int ic_attach_file = 2131165328;
        public static int ic_attach_file1 = 2131165329;
        public static int ic_attach_file_36 = 2131165330;
        public static int ic_dropdown = 2131165333;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
        public static int ic_remove = 2131165344;
        public static int ic_view_attach = 2131165346;
        public static int ic_view_attach1 = 2131165347;
        public static int ic_view_attached_files = 2131165348;
        public static int ic_view_attached_files1 = 2131165349;
        public static int ic_view_attachments = 2131165350;
        public static int ic_view_attachments_36 = 2131165351;
        public static int ic_view_attachments_36_2 = 2131165352;
        public static int ic_view_attachments_36_3 = 2131165353;
        public static int ic_view_mic = 2131165354;
        public static int ic_view_mic1 = 2131165355;
        public static int img = 2131165356;
        public static int logo = 2131165357;
        public static int min10_deaid = 2131165380;
        public static int min1_deabd = 2131165381;
        public static int min2_molbr = 2131165382;
        public static int min3_cbodt = 2131165383;
        public static int min4_post = 2131165384;
        public static int min5_dotel = 2131165385;
        public static int min6_minha = 2131165386;
        public static int min7_dourd = 2131165387;
        public static int min8_dopat = 2131165388;
        public static int min9_dhlth = 2131165389;
        public static int progress_circular = 2131165440;

        private drawable() {
        }
    }

    public static final class id {
        public static int app_logo = 2131230800;
        public static int attachmentButton = 2131230804;
        public static int attachment_name = 2131230805;
        public static int btn_Login = 2131230821;
        public static int btn_Signup = 2131230822;
        public static int btn_Submit = 2131230823;
        public static int cdis = 2131230829;
        public static int checkBox = 2131230838;
        public static int delete_icon = 2131230870;
        public static int dialog_message = 2131230879;
        public static int dialog_ok_button = 2131230880;
        public static int dialog_title = 2131230881;
        public static int editTextOTP = 2131230903;
        public static int editText_of_searchableSpinner = 2131230904;
        public static int editText_of_searchableSpinner_country = 2131230905;
        public static int editText_of_searchableSpinner_district = 2131230906;
        public static int editText_of_searchableSpinner_state = 2131230907;
        public static int edt_address1 = 2131230909;
        public static int edt_address2 = 2131230910;
        public static int edt_address3 = 2131230911;
        public static int edt_countrycode = 2131230912;
        public static int edt_districtcode = 2131230913;
        public static int edt_email = 2131230914;
        public static int edt_gender = 2131230915;
        public static int edt_mobile = 2131230916;
        public static int edt_name = 2131230917;
        public static int edt_password = 2131230918;
        public static int edt_password2 = 2131230919;
        public static int edt_pincode = 2131230920;
        public static int edt_statecode = 2131230921;
        public static int female = 2131230932;
        public static int imageView = 2131230969;
        public static int img_logo = 2131230970;
        public static int intro1 = 2131230975;
        public static int intro2 = 2131230976;
        public static int listView_of_searchableSpinner = 2131230992;
        public static int listView_of_searchableSpinner_country = 2131230993;
        public static int listView_of_searchableSpinner_district = 2131230994;
        public static int listView_of_searchableSpinner_state = 2131230995;
        public static int male = 2131230998;
        public static int menu_attach_camera = 2131231024;
        public static int menu_attach_file = 2131231025;
        public static int menu_attach_image = 2131231026;
        public static int message = 2131231027;
        public static int micButton = 2131231028;
        public static int micButtonRed = 2131231029;
        public static int others = 2131231098;
        public static int progressBar = 2131231117;
        public static int recyclerView = 2131231123;
        public static int submit_button = 2131231192;
        public static int textView = 2131231215;
        public static int textView6 = 2131231216;
        public static int textViewBullet1 = 2131231217;
        public static int textViewBullet2 = 2131231218;
        public static int textViewBullet3 = 2131231219;
        public static int textViewBullet4 = 2131231220;
        public static int textViewBullet5 = 2131231221;
        public static int textViewBullet55 = 2131231222;
        public static int textViewHeading = 2131231223;
        public static int textViewNotGrievance = 2131231224;
        public static int text_view_for_dropdown = 2131231228;
        public static int view_attachmentsButton = 2131231257;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_grterms = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_select_ministries = 2131427359;
        public static int activity_signup = 2131427360;
        public static int activity_splash = 2131427361;
        public static int custom_alert_dialog = 2131427362;
        public static int custom_attachment_item = 2131427363;
        public static int grid_item = 2131427380;
        public static int layout_searchable_spinner = 2131427381;
        public static int layout_searchable_spinner_country = 2131427382;
        public static int layout_searchable_spinner_district = 2131427383;
        public static int layout_searchable_spinner_state = 2131427384;
        public static int otp_dialog_layout = 2131427442;

        private layout() {
        }
    }

    public static final class menu {
        public static int attachment_list_menu = 2131558400;
        public static int attachment_menu = 2131558401;
        public static int gender_dropdown_menu = 2131558402;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_CPGRAMS = 2131820633;
        public static int CircularProgressBar = 2131820835;
        public static int Theme_CPGRAMS = 2131821091;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
        public static int network_security_config = 2131951619;

        private xml() {
        }
    }

    private R() {
    }
}
