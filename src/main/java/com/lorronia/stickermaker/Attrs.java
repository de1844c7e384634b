package com.lorronia.stickermaker;

/**
 * Styleable arrays read by the custom views, taken from the declare-styleables in res/values.
 */
public final class Attrs {

    public static final class Styleables {
        /**
         * Index 0 is the span count, 1 the direction and 2 the layout type.
         */
        public static final int[] CustomRecyclerView = R.styleable.CustomRecyclerView;
    }
}
