package com.pelrira.toomao;

public final class R {

    public static final class style {
        public static final int AnimBottom=0x7f070001;
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070002;
        public static final int CustomDialog=0x7f070003;
        public static final int CustomDialog1=0x7f070004;
        public static final int PopupAnimation=0x7f070005;
        public static final int SearchPopAnimation=0x7f070006;
        public static final int activityAnimation=0x7f070007;
        public static final int chat_content_date_style=0x7f070008;
        public static final int chat_text_date_style=0x7f070009;
        public static final int chat_text_name_style=0x7f07000a;
        public static final int reload_bg_theme=0x7f07000b;
        public static final int trans_parent=0x7f07000c;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleImageView_border_width com.pelrira.toomao:border_width}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleImageView_border_color com.pelrira.toomao:border_color}</code></td><td></td></tr>
           </table>
           @see #CircleImageView_border_color
           @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.
          @attr name com.pelrira.toomao:border_color
        */
        public static final int CircleImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.
          @attr name com.pelrira.toomao:border_width
        */
        public static final int CircleImageView_border_width = 0;
        /** Attributes that can be used with a JazzyViewPager.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #JazzyViewPager_style com.pelrira.toomao:style}</code></td><td></td></tr>
           <tr><td><code>{@link #JazzyViewPager_fadeEnabled com.pelrira.toomao:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #JazzyViewPager_outlineEnabled com.pelrira.toomao:outlineEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #JazzyViewPager_outlineColor com.pelrira.toomao:outlineColor}</code></td><td></td></tr>
           </table>
           @see #JazzyViewPager_fadeEnabled
           @see #JazzyViewPager_outlineColor
           @see #JazzyViewPager_outlineEnabled
           @see #JazzyViewPager_style
         */
        public static final int[] JazzyViewPager = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #JazzyViewPager} array.
          @attr name com.pelrira.toomao:fadeEnabled
        */
        public static final int JazzyViewPager_fadeEnabled = 1;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#outlineColor}
          attribute's value can be found in the {@link #JazzyViewPager} array.
          @attr name com.pelrira.toomao:outlineColor
        */
        public static final int JazzyViewPager_outlineColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#outlineEnabled}
          attribute's value can be found in the {@link #JazzyViewPager} array.
          @attr name com.pelrira.toomao:outlineEnabled
        */
        public static final int JazzyViewPager_outlineEnabled = 2;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#style}
          attribute's value can be found in the {@link #JazzyViewPager} array.
          @attr name com.pelrira.toomao:style
        */
        public static final int JazzyViewPager_style = 0;
        /** Attributes that can be used with a LineView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LineView_line_color com.pelrira.toomao:line_color}</code></td><td></td></tr>
           <tr><td><code>{@link #LineView_line_style com.pelrira.toomao:line_style}</code></td><td></td></tr>
           </table>
           @see #LineView_line_color
           @see #LineView_line_style
         */
        public static final int[] LineView = {
            0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#line_color}
          attribute's value can be found in the {@link #LineView} array.
          @attr name com.pelrira.toomao:line_color
        */
        public static final int LineView_line_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#line_style}
          attribute's value can be found in the {@link #LineView} array.
          @attr name com.pelrira.toomao:line_style
        */
        public static final int LineView_line_style = 1;
        /** Attributes that can be used with a PercentLayout_Layout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_widthPercent com.pelrira.toomao:layout_widthPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_heightPercent com.pelrira.toomao:layout_heightPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginPercent com.pelrira.toomao:layout_marginPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginLeftPercent com.pelrira.toomao:layout_marginLeftPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginTopPercent com.pelrira.toomao:layout_marginTopPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginRightPercent com.pelrira.toomao:layout_marginRightPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginBottomPercent com.pelrira.toomao:layout_marginBottomPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginStartPercent com.pelrira.toomao:layout_marginStartPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_marginEndPercent com.pelrira.toomao:layout_marginEndPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_textSizePercent com.pelrira.toomao:layout_textSizePercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_maxWidthPercent com.pelrira.toomao:layout_maxWidthPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_maxHeightPercent com.pelrira.toomao:layout_maxHeightPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_minWidthPercent com.pelrira.toomao:layout_minWidthPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_minHeightPercent com.pelrira.toomao:layout_minHeightPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_paddingPercent com.pelrira.toomao:layout_paddingPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_paddingTopPercent com.pelrira.toomao:layout_paddingTopPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_paddingBottomPercent com.pelrira.toomao:layout_paddingBottomPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_paddingLeftPercent com.pelrira.toomao:layout_paddingLeftPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #PercentLayout_Layout_layout_paddingRightPercent com.pelrira.toomao:layout_paddingRightPercent}</code></td><td></td></tr>
           </table>
           @see #PercentLayout_Layout_layout_heightPercent
           @see #PercentLayout_Layout_layout_marginBottomPercent
           @see #PercentLayout_Layout_layout_marginEndPercent
           @see #PercentLayout_Layout_layout_marginLeftPercent
           @see #PercentLayout_Layout_layout_marginPercent
           @see #PercentLayout_Layout_layout_marginRightPercent
           @see #PercentLayout_Layout_layout_marginStartPercent
           @see #PercentLayout_Layout_layout_marginTopPercent
           @see #PercentLayout_Layout_layout_maxHeightPercent
           @see #PercentLayout_Layout_layout_maxWidthPercent
           @see #PercentLayout_Layout_layout_minHeightPercent
           @see #PercentLayout_Layout_layout_minWidthPercent
           @see #PercentLayout_Layout_layout_paddingBottomPercent
           @see #PercentLayout_Layout_layout_paddingLeftPercent
           @see #PercentLayout_Layout_layout_paddingPercent
           @see #PercentLayout_Layout_layout_paddingRightPercent
           @see #PercentLayout_Layout_layout_paddingTopPercent
           @see #PercentLayout_Layout_layout_textSizePercent
           @see #PercentLayout_Layout_layout_widthPercent
         */
        public static final int[] PercentLayout_Layout = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_heightPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_heightPercent
        */
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginBottomPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginBottomPercent
        */
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginEndPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginEndPercent
        */
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginLeftPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginLeftPercent
        */
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginPercent
        */
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginRightPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginRightPercent
        */
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginStartPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginStartPercent
        */
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_marginTopPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_marginTopPercent
        */
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_maxHeightPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_maxHeightPercent
        */
        public static final int PercentLayout_Layout_layout_maxHeightPercent = 11;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_maxWidthPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_maxWidthPercent
        */
        public static final int PercentLayout_Layout_layout_maxWidthPercent = 10;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_minHeightPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_minHeightPercent
        */
        public static final int PercentLayout_Layout_layout_minHeightPercent = 13;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_minWidthPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_minWidthPercent
        */
        public static final int PercentLayout_Layout_layout_minWidthPercent = 12;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_paddingBottomPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_paddingBottomPercent
        */
        public static final int PercentLayout_Layout_layout_paddingBottomPercent = 16;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_paddingLeftPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_paddingLeftPercent
        */
        public static final int PercentLayout_Layout_layout_paddingLeftPercent = 17;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_paddingPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_paddingPercent
        */
        public static final int PercentLayout_Layout_layout_paddingPercent = 14;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_paddingRightPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_paddingRightPercent
        */
        public static final int PercentLayout_Layout_layout_paddingRightPercent = 18;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_paddingTopPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_paddingTopPercent
        */
        public static final int PercentLayout_Layout_layout_paddingTopPercent = 15;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_textSizePercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_textSizePercent
        */
        public static final int PercentLayout_Layout_layout_textSizePercent = 9;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#layout_widthPercent}
          attribute's value can be found in the {@link #PercentLayout_Layout} array.
          @attr name com.pelrira.toomao:layout_widthPercent
        */
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        /** Attributes that can be used with a PxBlurringView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PxBlurringView_blurRadius com.pelrira.toomao:blurRadius}</code></td><td></td></tr>
           <tr><td><code>{@link #PxBlurringView_downsampleFactor com.pelrira.toomao:downsampleFactor}</code></td><td></td></tr>
           <tr><td><code>{@link #PxBlurringView_overlayColor com.pelrira.toomao:overlayColor}</code></td><td></td></tr>
           </table>
           @see #PxBlurringView_blurRadius
           @see #PxBlurringView_downsampleFactor
           @see #PxBlurringView_overlayColor
         */
        public static final int[] PxBlurringView = {
            0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#blurRadius}
          attribute's value can be found in the {@link #PxBlurringView} array.
          @attr name com.pelrira.toomao:blurRadius
        */
        public static final int PxBlurringView_blurRadius = 0;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#downsampleFactor}
          attribute's value can be found in the {@link #PxBlurringView} array.
          @attr name com.pelrira.toomao:downsampleFactor
        */
        public static final int PxBlurringView_downsampleFactor = 1;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#overlayColor}
          attribute's value can be found in the {@link #PxBlurringView} array.
          @attr name com.pelrira.toomao:overlayColor
        */
        public static final int PxBlurringView_overlayColor = 2;
        /** Attributes that can be used with a RefreshView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RefreshView_type com.pelrira.toomao:type}</code></td><td></td></tr>
           </table>
           @see #RefreshView_type
         */
        public static final int[] RefreshView = {
            0x7f01001e
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#type}
          attribute's value can be found in the {@link #RefreshView} array.
          @attr name com.pelrira.toomao:type
        */
        public static final int RefreshView_type = 0;
        /** Attributes that can be used with a TabPageIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TabPageIndicator_textColor com.pelrira.toomao:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_textSize com.pelrira.toomao:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_selectedColor com.pelrira.toomao:selectedColor}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_selectedHeight com.pelrira.toomao:selectedHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_unSelectedHeight com.pelrira.toomao:unSelectedHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_unselectedColor com.pelrira.toomao:unselectedColor}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_paddingLeft com.pelrira.toomao:paddingLeft}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_paddingRight com.pelrira.toomao:paddingRight}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_paddingTop com.pelrira.toomao:paddingTop}</code></td><td></td></tr>
           <tr><td><code>{@link #TabPageIndicator_paddingBottom com.pelrira.toomao:paddingBottom}</code></td><td></td></tr>
           </table>
           @see #TabPageIndicator_paddingBottom
           @see #TabPageIndicator_paddingLeft
           @see #TabPageIndicator_paddingRight
           @see #TabPageIndicator_paddingTop
           @see #TabPageIndicator_selectedColor
           @see #TabPageIndicator_selectedHeight
           @see #TabPageIndicator_textColor
           @see #TabPageIndicator_textSize
           @see #TabPageIndicator_unSelectedHeight
           @see #TabPageIndicator_unselectedColor
         */
        public static final int[] TabPageIndicator = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#paddingBottom}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:paddingBottom
        */
        public static final int TabPageIndicator_paddingBottom = 9;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#paddingLeft}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:paddingLeft
        */
        public static final int TabPageIndicator_paddingLeft = 6;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#paddingRight}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:paddingRight
        */
        public static final int TabPageIndicator_paddingRight = 7;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#paddingTop}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:paddingTop
        */
        public static final int TabPageIndicator_paddingTop = 8;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#selectedColor}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:selectedColor
        */
        public static final int TabPageIndicator_selectedColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#selectedHeight}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:selectedHeight
        */
        public static final int TabPageIndicator_selectedHeight = 3;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#textColor}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:textColor
        */
        public static final int TabPageIndicator_textColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#textSize}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:textSize
        */
        public static final int TabPageIndicator_textSize = 1;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#unSelectedHeight}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:unSelectedHeight
        */
        public static final int TabPageIndicator_unSelectedHeight = 4;
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#unselectedColor}
          attribute's value can be found in the {@link #TabPageIndicator} array.
          @attr name com.pelrira.toomao:unselectedColor
        */
        public static final int TabPageIndicator_unselectedColor = 5;
        /** Attributes that can be used with a ViewPagerIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ViewPagerIndicator_item_count com.pelrira.toomao:item_count}</code></td><td></td></tr>
           </table>
           @see #ViewPagerIndicator_item_count
         */
        public static final int[] ViewPagerIndicator = {
            0x7f010029
        };
        /**
          <p>This symbol is the offset where the {@link com.pelrira.toomao.R.attr#item_count}
          attribute's value can be found in the {@link #ViewPagerIndicator} array.
          @attr name com.pelrira.toomao:item_count
        */
        public static final int ViewPagerIndicator_item_count = 0;
    }
}
