package com.tortator.text;

public final class R {
    public static final class attr {
        /** Current progress, can not exceed the max progress.
         */
        public static final int progress_current=0x7f0100c0;
        /** The maximum progress amount.
         */
        public static final int progress_max=0x7f0100c1;
        /**
		 * a progress color for already done.
		 */
        public static final int progress_reached_color=0x7f0100c3;
        /**
		 * the height of the reached progress bar.
		 */
        public static final int progress_reached_bar_height=0x7f0100c4;
        /**
		 * the height of the unreached progress bar.
		 */
        public static final int progress_unreached_bar_height=0x7f0100c5;
        /**
		 * the size of number progress bar text.
		 */
        public static final int progress_text_size=0x7f0100c6;
        /**
		 * the color of number progress bar text.
		 */
        public static final int progress_text_color=0x7f0100c7;
        /**
		 * the distance between text and progress bar
		 */
        public static final int progress_text_offset=0x7f0100c8;
        public static final int progress_text_visibility=0x7f0100c9;
        public static final int progress_unreached_color=0x7f0100c2;
        public static final int numberProgressBarStyle=0x7f0100ca;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020044;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.

         Example customization of dimensions originally defined in res/values/dimens.xml
         (such as screen margins) for screens with more than 820dp of available width. This
         would include 7" and 10" devices in landscape (~960dp and ~1280dp respectively).
    
         */
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class style {
        /**
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
         */
        public static final int AppBaseTheme=0x7f0a0001;
        /**
        Application theme.
        All customizations that are NOT specific to a particular API-level can go here.
    
         */
        public static final int AppTheme=0x7f0a0002;
        public static final int NumberProgressBar_Default=0x7f0a0003;
        public static final int NumberProgressBar_Passing_Green=0x7f0a0004;
        public static final int NumberProgressBar_Beauty_Red=0x7f0a0005;
        /**
         * A progress bar style called Warning Red
         */
        public static final int NumberProgressBar_Warning_Red=0x7f0a0006;
        /**
         * A progress bar style called Relax Blue.
         * You can define your customized one.
         */
        public static final int NumberProgressBar_Relax_Blue=0x7f0a0007;
        /**
         * A progress bar style called Grace Yellow.
         * You can define your customized one.
         */
        public static final int NumberProgressBar_Grace_Yellow=0x7f0a0008;
        /**
         * A progress bar style called Funny Orange.
         * You can define your customized one.
         */
        public static final int NumberProgressBar_Funny_Orange=0x7f0a0009;
        /**
         * A progress bar style called Twinkle Night.
         * You can define your customized one.
         */
        public static final int NumberProgressBar_Twinkle_Night=0x7f0a000a;
    }
    public static final class string {
        public static final int action_settings=0x7f090001;
        public static final int app_name=0x7f090000;
        public static final int hello_world=0x7f090002;
    }
    public static final class id {
        public static final int action_settings=0x7f0700ce;
        public static final int invisible=0x7f070027;
        public static final int visible=0x7f070026;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class styleable {
        /** Attributes that can be used with a NumberProgressBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_current com.tortator.text:progress_current}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_max com.tortator.text:progress_max}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_reached_bar_height com.tortator.text:progress_reached_bar_height}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_reached_color com.tortator.text:progress_reached_color}</code></td><td>a progress color for already done.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_color com.tortator.text:progress_text_color}</code></td><td>the color of number progress bar text.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_offset com.tortator.text:progress_text_offset}</code></td><td>the distance between text and progress bar</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_size com.tortator.text:progress_text_size}</code></td><td>the size of number progress bar text.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_unreached_bar_height com.tortator.text:progress_unreached_bar_height}</code></td><td>the height of the unreached progress bar.</td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_unreached_color com.tortator.text:progress_unreached_color}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberProgressBar_progress_text_visibility com.tortator.text:progress_text_visibility}</code></td><td></td></tr>
           </table>
           @see #NumberProgressBar_progress_current
           @see #NumberProgressBar_progress_max
           @see #NumberProgressBar_progress_reached_bar_height
           @see #NumberProgressBar_progress_reached_color
           @see #NumberProgressBar_progress_text_color
           @see #NumberProgressBar_progress_text_offset
           @see #NumberProgressBar_progress_text_size
           @see #NumberProgressBar_progress_text_visibility
           @see #NumberProgressBar_progress_unreached_bar_height
           @see #NumberProgressBar_progress_unreached_color
         */
        public static final int[] NumberProgressBar = {
            0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3,
            0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7,
            0x7f0100c8, 0x7f0100c9
        };
        /**
          @attr name com.tortator.text:progress_current
         */
        public static final int NumberProgressBar_progress_current = 0;
        /**
          @attr name com.tortator.text:progress_max
         */
        public static final int NumberProgressBar_progress_max = 1;
        /**
         @attr name com.tortator.text:progress_reached_bar_height
         */
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        /** a progress color for already done.
         @attr name com.tortator.text:progress_reached_color
         */
        public static final int NumberProgressBar_progress_reached_color = 3;
        /** the color of number progress bar text.
         @attr name com.tortator.text:progress_text_color
         */
        public static final int NumberProgressBar_progress_text_color = 7;
        /** the distance between text and progress bar
         @attr name com.tortator.text:progress_text_offset
         */
        public static final int NumberProgressBar_progress_text_offset = 8;
        /** the size of number progress bar text.
         @attr name com.tortator.text:progress_text_size
         */
        public static final int NumberProgressBar_progress_text_size = 6;
        /**
         @attr name com.tortator.text:progress_text_visibility
         */
        public static final int NumberProgressBar_progress_text_visibility = 9;
        /** the height of the unreached progress bar.
         @attr name com.tortator.text:progress_unreached_bar_height
         */
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        /**
         @attr name com.tortator.text:progress_unreached_color
         */
        public static final int NumberProgressBar_progress_unreached_color = 2;
        /**
          Attributes that can be used with a Themes.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Themes_numberProgressBarStyle com.tortator.text:numberProgressBarStyle}</code></td><td></td></tr>
           </table>
           @see #Themes_numberProgressBarStyle
         */
        public static final int[] Themes = {
            0x7f0100ca
        };
        /**
          @attr name com.tortator.text:numberProgressBarStyle
         */
        public static final int Themes_numberProgressBarStyle = 0;
    }
}
