package com.norletia.camera;

public final class R {
    public static final class attr {
        public static final int lenssdk_background_color = 2130771972;
        public static final int lenssdk_common_theme_color = 2130771973;
        public static final int lenssdk_customui_background_color = 2130771974;
        public static final int lenssdk_icon_foreground_color = 2130771975;
        /**  圆形组件  */
        public static final int lenssdk_border_color = 2130772160;
        public static final int lenssdk_border_overlay = 2130772161;
        public static final int lenssdk_border_width = 2130772159;
        public static final int lenssdk_circle_background_color = 2130772163;
        public static final int lenssdk_fill_color = 2130772162;
    }

    public static final class layout {
        public static final int view_crop_layout = 2130968779;
    }

    public static final class id {
        public static final int crop_magnifier = 2131690299;
    }

    public static final class dimen {
        public static final int lensdk_crop_handler_shadow_blur_radius = 2131296408;
        public static final int lenssdk_crop_active_handler_circle_radius = 2131296409;
        public static final int lenssdk_crop_magnifier_boundary = 2131296410;
        public static final int lenssdk_crop_magnifier_diameter = 2131296411;
        public static final int lenssdk_crop_magnifier_offset_from_closest_edge_initial = 2131296412;
    }

    public static final class color {
        public static final int lenssdk_color_6 = 2131558505;
        public static final int lenssdk_shadow_color = 2131558506;
    }

    public static final class styleable {
        public static final int[] CircleImageView = {2130772159, 2130772160, 2130772161, 2130772162, 2130772163};
        public static final int CircleImageView_lenssdk_border_width = 0;
        public static final int CircleImageView_lenssdk_border_color = 1;
        public static final int CircleImageView_lenssdk_border_overlay = 2;
        public static final int CircleImageView_lenssdk_fill_color = 3;
        public static final int CircleImageView_lenssdk_circle_background_color = 4;
    }
}
