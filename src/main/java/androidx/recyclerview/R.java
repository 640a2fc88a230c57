package androidx.recyclerview;

/**
 * A class that references R resources from the <code>androidx.recyclerview:recyclerview</code> library.
 */
public final class R {

    private R() {}

    /**
     * Attributes of the recyclerview library.
     */
    public static final class attr {
        private attr() {}

        public static int fastScrollEnabled = 0x7f040019;
        public static int fastScrollHorizontalThumbDrawable = 0x7f04001a;
        public static int fastScrollHorizontalTrackDrawable = 0x7f04001b;
        public static int fastScrollVerticalThumbDrawable = 0x7f04001c;
        public static int fastScrollVerticalTrackDrawable = 0x7f04001d;
        public static int layoutManager = 0x7f040038;
        public static int recyclerViewStyle = 0x7f040044;
        public static int reverseLayout = 0x7f04004a;
        public static int spanCount = 0x7f040061;
        public static int stackFromEnd = 0x7f04006c;
    }

    /**
     * Dimensions of the recyclerview library.
     */
    public static final class dimen {
        private dimen() {}

        public static int fastscroll_default_thickness = 0x7f07002a;
        public static int fastscroll_margin = 0x7f07002b;
        public static int fastscroll_minimum_range = 0x7f07002c;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f07002d;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f07002e;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f07002f;
    }

    /**
     * Ids of the recyclerview library.
     */
    public static final class id {
        private id() {}

        public static int item_touch_helper_previous_elevation = 0x7f0a0086;
    }

    /**
     * Styleables of the recyclerview library.
     */
    public static final class styleable {
        private styleable() {}

        /**
         * Attribute ids read by RecyclerView; the RecyclerView_* constants below are indexes into it.
         */
        public static int[] RecyclerView = { 0x010100c4, 0x010100eb, 0x010100f1, 0x7f040019, 0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f040038, 0x7f04004a, 0x7f040061, 0x7f04006c };
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
    }
}
