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
	public static final class drawable {
		public static final int account_detail_no=0x7f020000;
		public static final int account_detail_title_text_selector=0x7f020001;
		public static final int account_item_bg=0x7f02025b;
		public static final int active_type_bg=0x7f020002;
		public static final int add_bank_card=0x7f020003;
		public static final int add_bt_gray=0x7f020004;
		public static final int add_bt_white=0x7f020005;
		public static final int add_car_default_icon=0x7f020006;
		public static final int add_category=0x7f020007;
		public static final int add_identify_bt_selector=0x7f020008;
		public static final int add_shop_img_bg_normal=0x7f020009;
		public static final int add_shop_img_bg_press=0x7f02000a;
		public static final int add_shop_img_bt_selector=0x7f02000b;
		public static final int addr_confim_bg=0x7f02000c;
		public static final int app_panel_video_icon=0x7f02000d;
		public static final int app_topbg_shadow=0x7f02000e;
		public static final int attention_selected=0x7f02000f;
		public static final int attention_unselected=0x7f020010;
		public static final int back=0x7f020011;
		public static final int back_press=0x7f020012;
		public static final int back_selector=0x7f020013;
		public static final int back_white=0x7f020014;
		public static final int background_tab=0x7f020015;
		public static final int bao_bg=0x7f020016;
		public static final int bao_guoqi=0x7f020017;
        public static final int bao_top=0x7f020018;
        public static final int bao_top_guoqi=0x7f020019;
        public static final int baobei_check_img=0x7f02001a;
        public static final int bg_edittext_focused=0x7f02001b;
        public static final int bg_edittext_normal=0x7f02001c;
        public static final int bgd_relatly_line=0x7f02001d;
        public static final int bianji=0x7f02001e;
        public static final int bianji_hong=0x7f02001f;
        public static final int bitian=0x7f020020;
        public static final int black_color_drawable=0x7f02025c;
        public static final int btn_blue_normal_shape=0x7f020021;
        public static final int btn_blue_pressed_shape=0x7f020022;
        public static final int btn_blue_selector=0x7f020023;
        public static final int btn_cancel_bj=0x7f020024;
        public static final int btn_cancel_normal_shape=0x7f020025;
        public static final int btn_cancel_pressed_shape=0x7f020026;
        public static final int buildings=0x7f020027;
        public static final int car_select=0x7f020028;
        public static final int car_shop_img=0x7f020029;
        public static final int car_unselect=0x7f02002a;
        public static final int category_item_selector=0x7f02002b;
        public static final int chat_add_sel=0x7f02002c;
        public static final int chat_add_unsel=0x7f02002d;
        public static final int chat_cam_sel=0x7f02002e;
        public static final int chat_cam_unsel=0x7f02002f;
        public static final int chat_dianpu_sel=0x7f020030;
        public static final int chat_dianpu_unsel=0x7f020031;
        public static final int chat_file_normal=0x7f020032;
        public static final int chat_file_pressed=0x7f020033;
        public static final int chat_goods_sel=0x7f020034;
        public static final int chat_goods_unsel=0x7f020035;
        public static final int chat_huodong_sel=0x7f020036;
        public static final int chat_huodong_unsel=0x7f020037;
        public static final int chat_image_normal=0x7f020038;
        public static final int chat_image_pressed=0x7f020039;
        public static final int chat_image_selector=0x7f02003a;
        public static final int chat_item_file=0x7f02003b;
        public static final int chat_location_noraml=0x7f02003c;
        public static final int chat_location_pressed=0x7f02003d;
        public static final int chat_location_selector=0x7f02003e;
        public static final int chat_pic_sel=0x7f02003f;
        public static final int chat_pic_unsel=0x7f020040;
        public static final int chat_press_speak_btn=0x7f020041;
        public static final int chat_press_speak_btn_normal=0x7f020042;
        public static final int chat_press_speak_btn_pressed=0x7f020043;
        public static final int chat_rec=0x7f020044;
        public static final int chat_send=0x7f020045;
        public static final int chat_send_btn_normal=0x7f020046;
        public static final int chat_send_btn_pressed=0x7f020047;
        public static final int chat_send_btn_selector=0x7f020048;
        public static final int chat_takepic_normal=0x7f020049;
        public static final int chat_takepic_pressed=0x7f02004a;
        public static final int chat_takepic_selector=0x7f02004b;
        public static final int chat_video_call_normal=0x7f02004c;
        public static final int chat_video_call_pressed=0x7f02004d;
        public static final int chat_video_call_receive=0x7f02004e;
        public static final int chat_video_call_selector=0x7f02004f;
        public static final int chat_video_call_self=0x7f020050;
        public static final int chat_video_mask_to=0x7f020051;
        public static final int chat_video_normal=0x7f020052;
        public static final int chat_video_pressed=0x7f020053;
        public static final int chat_video_selector=0x7f020054;
        public static final int chat_voice_call_normal=0x7f020055;
        public static final int chat_voice_call_pressed=0x7f020056;
        public static final int chat_voice_call_receive=0x7f020057;
        public static final int chat_voice_call_selector=0x7f020058;
        public static final int chat_voice_call_self=0x7f020059;
        public static final int chatfrom_bg=0x7f02005a;
        public static final int chatfrom_bg_focused=0x7f02005b;
        public static final int chatfrom_bg_normal=0x7f02005c;
        public static final int chatfrom_voice_playing=0x7f02005d;
        public static final int chatting_biaoqing_btn_enable=0x7f02005e;
        public static final int chatting_biaoqing_btn_normal=0x7f02005f;
        public static final int chatting_setmode_keyboard_btn=0x7f020060;
        public static final int chatting_setmode_keyboard_btn_normal=0x7f020061;
        public static final int chatting_setmode_keyboard_btn_pressed=0x7f020062;
        public static final int chatting_setmode_voice_btn=0x7f020063;
        public static final int chatting_setmode_voice_btn_normal=0x7f020064;
        public static final int chatting_setmode_voice_btn_pressed=0x7f020065;
        public static final int chatto_bg=0x7f020066;
        public static final int chatto_bg_focused=0x7f020067;
        public static final int chatto_bg_normal=0x7f020068;
        public static final int chatto_voice_playing=0x7f020069;
        public static final int chatto_voice_playing_f1=0x7f02006a;
        public static final int chatto_voice_playing_f2=0x7f02006b;
        public static final int chatto_voice_playing_f3=0x7f02006c;
        public static final int check=0x7f02006d;
        public static final int check_box=0x7f02006e;
        public static final int check_box_un=0x7f02006f;
        public static final int city_bottom_array=0x7f020070;
        public static final int city_item_bg=0x7f020071;
        public static final int city_item_selector=0x7f020072;
        public static final int city_item_selector_press=0x7f020073;
        public static final int city_search_result_lv_bg=0x7f020074;
        public static final int clear_ed_selector=0x7f020075;
        public static final int common_tab_bg=0x7f020076;
        public static final int confirm_button_selector=0x7f020077;
        public static final int contact_bt_selector=0x7f020078;
        public static final int cover_img=0x7f020079;
        public static final int default_avatar=0x7f02007a;
        public static final int default_header=0x7f02007b;
        public static final int default_image=0x7f02007c;
        public static final int default_recadd=0x7f02007d;
        public static final int defult_local_big=0x7f02007e;
        public static final int defult_local_smale=0x7f02007f;
        public static final int del_icon_search=0x7f020080;
        public static final int delete_img=0x7f020081;
        public static final int dialog_bt_bg=0x7f02025d;
        public static final int dialog_bt_press_bg=0x7f02025e;
        public static final int dialog_bt_selector=0x7f020082;
        public static final int dianpuguanl=0x7f020083;
        public static final int dianzan=0x7f020084;
        public static final int dianzanhou=0x7f020085;
        public static final int dingdan=0x7f020086;
        public static final int dingdan_press=0x7f020087;
        public static final int dongtai=0x7f020088;
        public static final int dongtai_item_bg_color_selector=0x7f020089;
        public static final int dongtai_press=0x7f02008a;
        public static final int emoji_1f44a=0x7f02008b;
        public static final int emoji_1f44c=0x7f02008c;
        public static final int emoji_1f44d=0x7f02008d;
        public static final int emoji_1f44e=0x7f02008e;
        public static final int emoji_1f44f=0x7f02008f;
        public static final int emoji_1f47d=0x7f020090;
        public static final int emoji_1f48b=0x7f020091;
        public static final int emoji_1f494=0x7f020092;
        public static final int emoji_1f4a2=0x7f020093;
        public static final int emoji_1f4a4=0x7f020094;
        public static final int emoji_1f4aa=0x7f020095;
        public static final int emoji_1f601=0x7f020096;
        public static final int emoji_1f602=0x7f020097;
        public static final int emoji_1f603=0x7f020098;
        public static final int emoji_1f604=0x7f020099;
        public static final int emoji_1f605=0x7f02009a;
        public static final int emoji_1f606=0x7f02009b;
        public static final int emoji_1f609=0x7f02009c;
        public static final int emoji_1f60a=0x7f02009d;
        public static final int emoji_1f60d=0x7f02009e;
        public static final int emoji_1f60e=0x7f02009f;
        public static final int emoji_1f60f=0x7f0200a0;
        public static final int emoji_1f611=0x7f0200a1;
        public static final int emoji_1f61b=0x7f0200a2;
        public static final int emoji_1f61c=0x7f0200a3;
        public static final int emoji_1f61d_bz=0x7f0200a4;
        public static final int emoji_1f61f=0x7f0200a5;
        public static final int emoji_1f620=0x7f0200a6;
        public static final int emoji_1f62d=0x7f0200a7;
        public static final int emoji_1f630=0x7f0200a8;
        public static final int emoji_1f631=0x7f0200a9;
        public static final int emoji_1f633=0x7f0200aa;
        public static final int emoji_1f634=0x7f0200ab;
        public static final int emoji_1f637=0x7f0200ac;
        public static final int emoji_1f645=0x7f0200ad;
        public static final int emoji_1f64f=0x7f0200ae;
        public static final int emoji_270c=0x7f0200af;
        public static final int emoji_2753=0x7f0200b0;
        public static final int emoji_2757=0x7f0200b1;
        public static final int emoji_2764=0x7f0200b2;
        public static final int emoji_2b50=0x7f0200b3;
        public static final int faxian_no_data_icon=0x7f0200b4;
        public static final int fenxiang=0x7f0200b5;
        public static final int fenxiang_hong=0x7f0200b6;
        public static final int find_huawei_img=0x7f0200b7;
        public static final int find_item_loc=0x7f0200b8;
        public static final int firend_pressed=0x7f0200b9;
        public static final int firend_unpressed=0x7f0200ba;
        public static final int geren=0x7f0200bb;
        public static final int gongshang=0x7f0200bc;
        public static final int goodsinfo_car_black=0x7f0200bd;
        public static final int goodsinfo_car_gray=0x7f0200be;
        public static final int goodsinfo_car_white=0x7f0200bf;
        public static final int goodsinfo_share_black=0x7f0200c0;
        public static final int goodsinfo_share_white=0x7f0200c1;
        public static final int goodsinfo_xiangshang=0x7f0200c2;
        public static final int grade1=0x7f0200c3;
        public static final int grade2=0x7f0200c4;
        public static final int grade3=0x7f0200c5;
        public static final int grade4=0x7f0200c6;
        public static final int gray_msg_icon=0x7f0200c7;
        public static final int guangbiao=0x7f0200c8;
        public static final int guangda=0x7f0200c9;
        public static final int guangfa=0x7f0200ca;
        public static final int guide1_bottom=0x7f0200cb;
        public static final int guide1_center=0x7f0200cc;
        public static final int guide1_top=0x7f0200cd;
        public static final int guide2_bottom=0x7f0200ce;
        public static final int guide2_center=0x7f0200cf;
        public static final int guide2_top=0x7f0200d0;
        public static final int guide3_text=0x7f0200d1;
        public static final int guide3_top=0x7f0200d2;
        public static final int hide_secret=0x7f0200d3;
        public static final int huaxia=0x7f0200d4;
        public static final int huixuan=0x7f0200d5;
        public static final int ic_launcher=0x7f0200d6;
        public static final int icon_activetime=0x7f0200d7;
        public static final int icon_alertmsg=0x7f0200d8;
        public static final int icon_att=0x7f0200d9;
        public static final int icon_att_active=0x7f0200da;
        public static final int icon_att_black=0x7f0200db;
        public static final int icon_att_goods=0x7f0200dc;
        public static final int icon_att_shop=0x7f0200dd;
        public static final int icon_backtotop=0x7f0200de;
        public static final int icon_baoming=0x7f0200df;
        public static final int icon_business=0x7f0200e0;
        public static final int icon_cart_black=0x7f0200e1;
        public static final int icon_chat=0x7f0200e2;
        public static final int icon_chat_camera=0x7f0200e3;
        public static final int icon_clock=0x7f0200e4;
        public static final int icon_contactus=0x7f0200e5;
        public static final int icon_data_select=0x7f0200e6;
        public static final int icon_defult_goods=0x7f0200e7;
        public static final int icon_dianblack=0x7f0200e8;
        public static final int icon_diangrey=0x7f0200e9;
        public static final int icon_huawendiitu=0x7f0200ea;
        public static final int icon_info_chat=0x7f0200eb;
        public static final int icon_loc_sel=0x7f0200ec;
        public static final int icon_loc_unsel=0x7f0200ed;
        public static final int icon_msg_black=0x7f0200ee;
        public static final int icon_msgread=0x7f0200ef;
        public static final int icon_msgunread=0x7f0200f0;
        public static final int icon_no_net=0x7f0200f1;
        public static final int icon_nonet_bao=0x7f0200f2;
        public static final int icon_nonet_dingdan=0x7f0200f3;
        public static final int icon_nonet_msg=0x7f0200f4;
        public static final int icon_nonet_search=0x7f0200f5;
        public static final int icon_nonet_ticket=0x7f0200f6;
        public static final int icon_orderinfo_kfchat=0x7f0200f7;
        public static final int icon_orderinfo_kfphone=0x7f0200f8;
        public static final int icon_plus=0x7f0200f9;
        public static final int icon_plus_un=0x7f0200fa;
        public static final int icon_recadd_defult=0x7f0200fb;
        public static final int icon_recadd_del=0x7f0200fc;
        public static final int icon_recadd_edit=0x7f0200fd;
        public static final int icon_recadd_undefult=0x7f0200fe;
        public static final int icon_sbguan=0x7f0200ff;
        public static final int icon_sbhui=0x7f020100;
        public static final int icon_sbpin=0x7f020101;
        public static final int icon_sbqiang=0x7f020102;
        public static final int icon_sbyu=0x7f020103;
        public static final int icon_selsort_defult=0x7f020104;
        public static final int icon_shoppingcar=0x7f020105;
        public static final int icon_squareback_black=0x7f020106;
        public static final int icon_squareback_white=0x7f020107;
        public static final int icon_sub=0x7f020108;
        public static final int icon_sub_un=0x7f020109;
        public static final int icon_sysmsg=0x7f02010a;
        public static final int icon_theme_godian=0x7f02010b;
        public static final int icon_tiaowen=0x7f02010c;
        public static final int icon_unpay=0x7f02010d;
        public static final int icon_unrec=0x7f02010e;
        public static final int icon_unsend=0x7f02010f;
        public static final int icon_yinzhang=0x7f020110;
        public static final int identify_add=0x7f020111;
        public static final int identify_add_select=0x7f020112;
        public static final int img_text_color_selector=0x7f020113;
        public static final int indicator_bg_bottom=0x7f020114;
        public static final int indicator_bg_top=0x7f020115;
        public static final int input_bar_bg_active=0x7f020116;
        public static final int input_bar_bg_normal=0x7f020117;
        public static final int invilide_icon=0x7f020118;
        public static final int item_bg_drawable=0x7f02025f;
        public static final int item_blackpress_color=0x7f020260;
        public static final int item_gray_drawable=0x7f020261;
        public static final int item_press_color=0x7f020262;
        public static final int jianshe=0x7f020119;
        public static final int jiantou=0x7f02011a;
        public static final int jiantou_press=0x7f02011b;
        public static final int jiantou_selector=0x7f02011c;
        public static final int jiaotong=0x7f02011d;
        public static final int jiesuan_bg_selector=0x7f02011e;
        public static final int lianjie_pressed=0x7f02011f;
        public static final int lianjie_unpressed=0x7f020120;
        public static final int line_color_drawable=0x7f020263;
        public static final int list_item_bg_selector=0x7f020121;
        public static final int list_item_blackbg_selector=0x7f020122;
        public static final int loading2=0x7f020123;
        public static final int local_hot=0x7f020124;
        public static final int local_vertical=0x7f020125;
        public static final int location_msg=0x7f020126;
        public static final int login_confirm_button_selector=0x7f020127;
        public static final int login_lineleft=0x7f020128;
        public static final int login_lineright=0x7f020129;
        public static final int mc_back=0x7f02012a;
        public static final int mc_bg_message_left=0x7f02012b;
        public static final int mc_bg_message_right=0x7f02012c;
        public static final int mc_bg_message_text_edit=0x7f02012d;
        public static final int mc_bg_msg_image_left=0x7f02012e;
        public static final int mc_bg_msg_image_right=0x7f02012f;
        public static final int mc_camera_background=0x7f020130;
        public static final int mc_experssion_background=0x7f020131;
        public static final int mc_fail=0x7f020132;
        public static final int mc_ic_camera_nor=0x7f020133;
        public static final int mc_ic_camera_pressed=0x7f020134;
        public static final int mc_ic_keyboard_nor=0x7f020135;
        public static final int mc_ic_keyboard_pressed=0x7f020136;
        public static final int mc_ic_voice_nor=0x7f020137;
        public static final int mc_ic_voice_pressed=0x7f020138;
        public static final int mc_keyboard_background=0x7f020139;
        public static final int mc_loading_1=0x7f02013a;
        public static final int mc_loading_2=0x7f02013b;
        public static final int mc_loading_3=0x7f02013c;
        public static final int mc_plugin_comment_reply_emoji=0x7f02013d;
        public static final int mc_plugin_comment_reply_emoji_pressed=0x7f02013e;
        public static final int mc_record_black_mic=0x7f02013f;
        public static final int mc_save_background=0x7f020140;
        public static final int mc_save_bg=0x7f020141;
        public static final int mc_save_nor=0x7f020142;
        public static final int mc_save_pressed=0x7f020143;
        public static final int mc_voice_background=0x7f020144;
        public static final int mc_voice_play=0x7f020145;
        public static final int mc_voice_pop_bg=0x7f020146;
        public static final int mc_voice_pop_cancel=0x7f020147;
        public static final int mc_voice_pop_mic_0=0x7f020148;
        public static final int mc_voice_pop_mic_1=0x7f020149;
        public static final int mc_voice_pop_mic_2=0x7f02014a;
        public static final int mc_voice_pop_mic_3=0x7f02014b;
        public static final int mc_voice_pop_mic_4=0x7f02014c;
        public static final int mc_voice_pop_mic_5=0x7f02014d;
        public static final int mc_voice_pop_mic_6=0x7f02014e;
        public static final int mc_voice_pop_mic_7=0x7f02014f;
        public static final int mc_voice_pop_mic_8=0x7f020150;
        public static final int mc_voice_stop=0x7f020151;
        public static final int miaobian=0x7f020152;
        public static final int miaobian_all=0x7f020153;
        public static final int miaobian_bot=0x7f020154;
        public static final int miaobian_top=0x7f020155;
        public static final int mima_img=0x7f020156;
        public static final int mini_avatar_shadow=0x7f020157;
        public static final int minsheng=0x7f020158;
        public static final int mm_title_back=0x7f020159;
        public static final int mm_title_remove=0x7f02015a;
        public static final int more_city_bt_selector=0x7f02015b;
        public static final int more_city_img=0x7f02015c;
        public static final int more_city_img_press=0x7f02015d;
        public static final int msg_bt_selector=0x7f02015e;
        public static final int msg_icon=0x7f02015f;
        public static final int msg_img=0x7f020160;
        public static final int msg_img_press=0x7f020161;
        public static final int msg_shop_icon=0x7f020162;
        public static final int msg_state_fail_resend=0x7f020163;
        public static final int msg_state_fail_resend_pressed=0x7f020164;
        public static final int msg_state_failed_resend=0x7f020165;
        public static final int my_order_title=0x7f020166;
        public static final int nav_active=0x7f020167;
        public static final int nav_active_select=0x7f020168;
        public static final int nav_active_selector=0x7f020169;
        public static final int nav_my=0x7f02016a;
        public static final int nav_my_select=0x7f02016b;
        public static final int nav_my_selector=0x7f02016c;
        public static final int nav_region=0x7f02016d;
        public static final int nav_region_select=0x7f02016e;
        public static final int nav_region_selector=0x7f02016f;
        public static final int nav_shopping=0x7f020170;
        public static final int nav_shopping_car=0x7f020171;
        public static final int nav_shopping_car_select=0x7f020172;
        public static final int nav_shopping_car_selector=0x7f020173;
        public static final int nav_shopping_select=0x7f020174;
        public static final int nav_shopping_selector=0x7f020175;
        public static final int nonghang=0x7f020176;
        public static final int notification_icon=0x7f020177;
        public static final int offline_service_selector=0x7f020178;
        public static final int offline_sur=0x7f020179;
        public static final int offline_sur_press=0x7f02017a;
        public static final int online_sur=0x7f02017b;
        public static final int order_button_refude_selector=0x7f02017c;
        public static final int order_button_selector=0x7f02017d;
        public static final int order_button_send_selector=0x7f02017e;
        public static final int order_no_icon=0x7f02017f;
        public static final int orderinfo_chat=0x7f020180;
        public static final int orderinfo_phone=0x7f020181;
        public static final int people_head=0x7f020182;
        public static final int phone_img=0x7f020183;
        public static final int pingan=0x7f020184;
        public static final int pinglun=0x7f020185;
        public static final int point=0x7f020186;
        public static final int point_light=0x7f020187;
        public static final int pop_item_press_color=0x7f020264;
        public static final int pop_white_color_drawable=0x7f020265;
        public static final int popwindow_item_selector=0x7f020188;
        public static final int price_up=0x7f020189;
        public static final int pufa=0x7f02018a;
        public static final int qq_pressed=0x7f02018b;
        public static final int qq_unpressed=0x7f02018c;
        public static final int qzone_pressed=0x7f02018d;
        public static final int qzone_unpressed=0x7f02018e;
        public static final int record_animate_01=0x7f02018f;
        public static final int record_animate_02=0x7f020190;
        public static final int record_animate_03=0x7f020191;
        public static final int record_animate_04=0x7f020192;
        public static final int record_animate_05=0x7f020193;
        public static final int record_animate_06=0x7f020194;
        public static final int record_animate_07=0x7f020195;
        public static final int record_animate_08=0x7f020196;
        public static final int record_animate_09=0x7f020197;
        public static final int record_animate_10=0x7f020198;
        public static final int record_animate_11=0x7f020199;
        public static final int record_animate_12=0x7f02019a;
        public static final int record_animate_13=0x7f02019b;
        public static final int record_animate_14=0x7f02019c;
        public static final int red_circle_bg=0x7f02019d;
        public static final int regist_back=0x7f02019e;
        public static final int regist_back_press=0x7f02019f;
        public static final int regist_back_selector=0x7f0201a0;
        public static final int regist_bg=0x7f0201a1;
        public static final int right_array=0x7f0201a2;
        public static final int right_array_press=0x7f0201a3;
        public static final int right_array_selector=0x7f0201a4;
        public static final int right_white_array=0x7f0201a5;
        public static final int ruzhu_center_view=0x7f0201a6;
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
	public static final class id {
		public static final int identify_line=0x7f0b0505;
		public static final int identify_lvse_result=0x7f0b04ce;
		public static final int identify_result=0x7f0b04b4;
		public static final int identify_wuhai_result=0x7f0b04d9;
		public static final int identify_youji_result=0x7f0b04c3;
		public static final int image=0x7f0b01ac;
		public static final int img1=0x7f0b02da;
		public static final int img2=0x7f0b02db;
		public static final int img3=0x7f0b02dc;
		public static final int img_del=0x7f0b01cb;
		public static final int img_layout=0x7f0b0262;
		public static final int indicator=0x7f0b01be;
		public static final int indicator_view=0x7f0b00af;
		public static final int input_layout=0x7f0b0492;
		public static final int invilide_layout=0x7f0b042b;
		public static final int invilide_line=0x7f0b042c;
		public static final int invilide_view=0x7f0b023b;
		public static final int isselected=0x7f0b031b;
		public static final int itemLayout=0x7f0b022e;
		public static final int item_gray_layout=0x7f0b025b;
		public static final int item_image_grid_text=0x7f0b031c;
		public static final int item_img=0x7f0b025a;
		public static final int item_layout=0x7f0b042a;
		public static final int item_popupwindows_Photo=0x7f0b032f;
		public static final int item_popupwindows_camera=0x7f0b032e;
		public static final int item_popupwindows_cancel=0x7f0b0330;
		public static final int item_view=0x7f0b002f;
		public static final int itm_layout=0x7f0b0259;
		public static final int iv_call_icon=0x7f0b0481;
		public static final int iv_expression=0x7f0b0468;
		public static final int iv_search_icon=0x7f0b020e;
		public static final int iv_sendPicture=0x7f0b0475;
		public static final int iv_unread_voice=0x7f0b0484;
		public static final int iv_userhead=0x7f0b046a;
		public static final int iv_voice=0x7f0b0482;
		public static final int jazzy_key=0x7f0b0012;
		public static final int jinghanliang_text=0x7f0b043c;
		public static final int kouwei_text=0x7f0b043f;
		public static final int lancher_adv=0x7f0b00b9;
		public static final int launch_product_query=0x7f0b0013;
		public static final int leave_msg_tip=0x7f0b03f1;
		public static final int leave_title=0x7f0b03ee;
		public static final int leave_title_tv=0x7f0b03ef;
		public static final int left_money_text=0x7f0b0445;
		public static final int left_time=0x7f0b0103;
		public static final int left_time_layout=0x7f0b0160;
		public static final int left_time_text=0x7f0b0161;
		public static final int lianxirenName=0x7f0b0556;
		public static final int lianxirenName_text=0x7f0b0560;
		public static final int line=0x7f0b00ee;
		public static final int line1=0x7f0b015c;
		public static final int line2=0x7f0b015f;
		public static final int line3=0x7f0b015d;
		public static final int lipinka_layout=0x7f0b0444;
		public static final int list=0x7f0b0070;
		public static final int listV=0x7f0b022a;
		public static final int listv=0x7f0b0253;
		public static final int liuyan_text=0x7f0b024d;
		public static final int ll_click_area=0x7f0b0479;
		public static final int ll_file_container=0x7f0b046c;
		public static final int ll_loading=0x7f0b0476;
		public static final int ll_location=0x7f0b0488;
		public static final int ll_popup=0x7f0b032d;
		public static final int load_more_pb=0x7f0b0450;
		public static final int load_more_tv=0x7f0b0451;
		public static final int loadding_img=0x7f0b0467;
		public static final int loadding_text=0x7f0b0466;
		public static final int loading_layout=0x7f0b002e;
		public static final int location_city_bt=0x7f0b0215;
		public static final int location_city_layout=0x7f0b0213;
		public static final int location_city_text=0x7f0b0214;
		public static final int loginBt=0x7f0b036d;
		public static final int lvse_add_img=0x7f0b04d2;
		public static final int lvse_add_img_layout=0x7f0b04d3;
		public static final int lvse_cause=0x7f0b04d1;
		public static final int lvse_img=0x7f0b04d4;
		public static final int lvse_layout=0x7f0b04d0;
		public static final int lvse_renzheng_text=0x7f0b04cc;
		public static final int lvse_text=0x7f0b04f1;
		public static final int lvse_xx_img=0x7f0b04d5;
		public static final int mc_play_progressbar=0x7f0b040a;
		public static final int mc_voice_pop_iv=0x7f0b0410;
		public static final int mc_voice_pop_tv=0x7f0b0411;
		public static final int miaobian=0x7f0b026a;
		public static final int minus=0x7f0b023d;
		public static final int modle_imagev=0x7f0b0418;
		public static final int modle_imagev1=0x7f0b0419;
		public static final int modle_imagev2=0x7f0b041a;
		public static final int modle_imagev3=0x7f0b041b;
		public static final int modle_imagev4=0x7f0b041c;
		public static final int money_text=0x7f0b025c;
		public static final int msg=0x7f0b01f4;
		public static final int msg_bt=0x7f0b0035;
		public static final int msg_customer=0x7f0b0204;
		public static final int msg_gray=0x7f0b0269;
		public static final int msg_layout=0x7f0b0034;
		public static final int msg_status=0x7f0b0485;
		public static final int msg_white=0x7f0b0268;
		public static final int myScrollView=0x7f0b0186;
		public static final int my_dongtai_item_layout=0x7f0b024a;
		public static final int myshop_layout=0x7f0b01fb;
		public static final int name=0x7f0b0067;
		public static final int need_more_money=0x7f0b0449;
		public static final int need_more_text=0x7f0b0448;
		public static final int need_pay_money=0x7f0b0443;
		public static final int nei_yunfei=0x7f0b01e7;
		public static final int newCategory=0x7f0b04a8;
		public static final int newPassword=0x7f0b04a0;
		public static final int nextBt=0x7f0b01bd;
		public static final int nick_name=0x7f0b054c;
		public static final int no_data_icon=0x7f0b0428;
		public static final int no_data_layout=0x7f0b0427;
		public static final int no_data_text=0x7f0b0429;
		public static final int no_net_layout=0x7f0b02ce;
		public static final int no_net_text=0x7f0b02cf;
		public static final int no_result=0x7f0b021e;
		public static final int now_price_edit=0x7f0b01f0;
		public static final int number_pic=0x7f0b0325;
		public static final int offline_service=0x7f0b01af;
		public static final int oldPassword=0x7f0b049e;
		public static final int order_list_layout=0x7f0b0490;
		public static final int order_listview=0x7f0b043a;
		public static final int order_manager_layout=0x7f0b01fc;
		public static final int order_num=0x7f0b0101;
		public static final int order_num_layout=0x7f0b0100;
		public static final int order_number=0x7f0b0433;
		public static final int order_state=0x7f0b054d;
		public static final int original_price_edit=0x7f0b01ee;
		public static final int out_suggest_layout=0x7f0b0256;
		public static final int page_text=0x7f0b044d;
		public static final int pager=0x7f0b01b0;
		public static final int params_setting_layout=0x7f0b01e9;
		public static final int params_text=0x7f0b01ea;
		public static final int pay_bt=0x7f0b044c;
		public static final int pb_load_local=0x7f0b01ad;
		public static final int pb_load_more=0x7f0b006f;
		public static final int pb_sending=0x7f0b046d;
		public static final int percentage=0x7f0b0478;
		public static final int phone=0x7f0b0234;
		public static final int phone_edit=0x7f0b04fd;
		public static final int phone_identify_icon=0x7f0b0279;
		public static final int phone_layout=0x7f0b01ef;
		public static final int phone_num_text=0x7f0b01db;
		public static final int phone_persion_img=0x7f0b036a;
		public static final int pic_iv=0x7f0b0412;
		public static final int pic_voice=0x7f0b040b;
		public static final int pinglunBt=0x7f0b0252;
		public static final int pinglun_layout=0x7f0b0251;
		public static final int pinglun_text=0x7f0b0273;
		public static final int pingluntext=0x7f0b003b;
		public static final int plus=0x7f0b023e;
		public static final int poingLayout=0x7f0b029a;
		public static final int preview_view=0x7f0b0453;
		public static final int price=0x7f0b00f3;
		public static final int price_count_layout=0x7f0b042d;
		public static final int price_text=0x7f0b00f2;
		public static final int progress=0x7f0b0038;
		public static final int progressBar=0x7f0b0477;
		public static final int progress_bar=0x7f0b040c;
		public static final int progressbar=0x7f0b03fa;
		public static final int provience_name=0x7f0b0221;
		public static final int pull_to_refresh_load_progress=0x7f0b0365;
		public static final int pull_to_refresh_loadmore_text=0x7f0b0366;
		public static final int qrcode_line=0x7f0b0507;
		public static final int quit=0x7f0b0014;
		public static final int real_name_layout=0x7f0b04b6;
		public static final int receiver_addr=0x7f0b00f9;
		public static final int receiver_name=0x7f0b00f6;
		public static final int recycler_view=0x7f0b0452;
		public static final int redirect_to_tv=0x7f0b0400;
		public static final int refund_bottom_line=0x7f0b045b;
		public static final int refund_bottom_line11=0x7f0b045a;
		public static final int refund_bottom_view=0x7f0b015e;
		public static final int refund_detail=0x7f0b0461;
		public static final int refund_detail_bt=0x7f0b0437;
		public static final int refund_detail_layout=0x7f0b015b;
		public static final int refund_money=0x7f0b0460;
		public static final int registBt=0x7f0b01de;
		public static final int regist_account=0x7f0b036e;
		public static final int relat_pro_city=0x7f0b0212;
		public static final int reload_text=0x7f0b02d0;
		public static final int renzheng_layout=0x7f0b04ef;
		public static final int renzheng_text=0x7f0b04b2;
		public static final int renzheng_youji_text=0x7f0b04c1;
		public static final int replyTime=0x7f0b045f;
		public static final int restart_preview=0x7f0b0015;
		public static final int return_scan_result=0x7f0b0016;
		public static final int rl_bottom=0x7f0b006b;
		public static final int rl_picture=0x7f0b0489;
		public static final int root_layout=0x7f0b0065;
		public static final int rotatedown=0x7f0b0021;
		public static final int rotateup=0x7f0b0022;
		public static final int row_rec_location=0x7f0b0471;
		public static final int row_recv_pic=0x7f0b0474;
		public static final int ruzhu_view=0x7f0b0551;
		public static final int sailUpDownBt=0x7f0b01df;
		public static final int sailling_list=0x7f0b04ad;
		public static final int saveBt=0x7f0b043b;
		public static final int save_btn=0x7f0b0413;
		public static final int scan_bt=0x7f0b0438;
		public static final int scrollV=0x7f0b01c1;
		public static final int scroll_container=0x7f0b00ea;
		public static final int scrollview=0x7f0b0017;
		public static final int search_book_contents_failed=0x7f0b0018;
		public static final int search_book_contents_succeeded=0x7f0b0019;
		public static final int search_et=0x7f0b048c;
		public static final int search_icon=0x7f0b048e;
		public static final int search_layout=0x7f0b020d;
		public static final int search_list=0x7f0b048f;
		public static final int secret_edit=0x7f0b0493;
		public static final int secret_edt=0x7f0b027b;
		public static final int select_all=0x7f0b050d;
		public static final int select_cardtype_name_text=0x7f0b01b6;
		public static final int select_express_layout=0x7f0b00fa;
		public static final int select_recv_addr_layout=0x7f0b0432;
		public static final int select_type_layout=0x7f0b04f9;
		public static final int send=0x7f0b022d;
		public static final int send_bt=0x7f0b054f;
		public static final int send_state=0x7f0b040d;
		public static final int service_detail=0x7f0b0465;
		public static final int service_layout=0x7f0b0464;
		public static final int shareBt=0x7f0b04ed;
		public static final int share_bt=0x7f0b0037;
		public static final int share_bt_white=0x7f0b0255;
		public static final int share_img=0x7f0b0425;
		public static final int share_layout=0x7f0b0424;
		public static final int shicai_text=0x7f0b043e;
		public static final int shopName=0x7f0b0203;
		public static final int shop_addr_text=0x7f0b04b9;
		public static final int shop_address=0x7f0b04ff;
		public static final int shop_address_detail=0x7f0b0500;
		public static final int shop_address_layout=0x7f0b04fe;
		public static final int shop_album=0x7f0b0502;
		public static final int shop_album_text=0x7f0b0503;
		public static final int shop_description=0x7f0b0501;
		public static final int shop_dongtai_layout=0x7f0b01fe;
		public static final int shop_identify=0x7f0b0504;
		public static final int shop_identify_array=0x7f0b04b3;
		public static final int shop_identify_geo_array=0x7f0b04e3;
		public static final int shop_identify_geo_layout=0x7f0b04e1;
		public static final int shop_identify_layout=0x7f0b04b0;
		public static final int shop_identify_layout_detail=0x7f0b04b5;
		public static final int shop_identify_layout_geo_detail=0x7f0b04e5;
		public static final int shop_identify_layout_lvse_detail=0x7f0b04cf;
		public static final int shop_identify_layout_wuhai_detail=0x7f0b04da;
		public static final int shop_identify_lvse_array=0x7f0b04cd;
		public static final int shop_identify_lvse_layout=0x7f0b04cb;
		public static final int shop_identify_wuhai_array=0x7f0b04d8;
		public static final int shop_identify_wuhai_layout=0x7f0b04d6;
		public static final int shop_identify_youji_array=0x7f0b04c2;
		public static final int shop_identify_youji_layout=0x7f0b04c0;
		public static final int shop_identify_youji_layout_detail=0x7f0b04c4;
		public static final int shop_img=0x7f0b01f5;
		public static final int shop_imgs_grid=0x7f0b04f8;
		public static final int shop_layout=0x7f0b0201;
		public static final int shop_name=0x7f0b01f7;
		public static final int shop_name_edit=0x7f0b04fc;
		public static final int shop_name_layout=0x7f0b01ed;
		public static final int shop_province_layout=0x7f0b04b8;
		public static final int shop_qr_code_layout=0x7f0b0506;
		public static final int shop_real_name_edit=0x7f0b04b7;
		public static final int shop_title=0x7f0b04ee;
		public static final int shop_title_img=0x7f0b01f6;
		public static final int shopping_car_msg=0x7f0b050b;
		public static final int shopping_car_msg_layout=0x7f0b050a;
		public static final int show_hide_secret=0x7f0b036c;
		public static final int sishu_layout=0x7f0b0200;
		public static final int smiley_iv=0x7f0b040f;
		public static final int split_1=0x7f0b0227;
		public static final int stack=0x7f0b0023;
		public static final int standard=0x7f0b0024;
		public static final int submit=0x7f0b01c0;
		public static final int submitBt=0x7f0b04ec;
		public static final int success_modle=0x7f0b01ae;
		public static final int suggest_layout=0x7f0b04ac;
		public static final int suggest_layout_view=0x7f0b0369;
		public static final int suggest_text=0x7f0b0491;
		public static final int suggest_title=0x7f0b01d7;
		public static final int swipeRefreshLayout=0x7f0b044e;
		public static final int swipe_container=0x7f0b002c;
		public static final int swipy_list=0x7f0b0229;
		public static final int sun=0x7f0b0028;
		public static final int tab_bt_active=0x7f0b03dc;
		public static final int tab_bt_message=0x7f0b03e2;
		public static final int tab_bt_my=0x7f0b03e5;
		public static final int tab_bt_region=0x7f0b03df;
		public static final int tab_bt_shopping=0x7f0b03d9;
		public static final int tab_img_active=0x7f0b03dd;
		public static final int tab_img_message=0x7f0b03e3;
		public static final int tab_img_my=0x7f0b03e6;
		public static final int tab_img_region=0x7f0b03e0;
		public static final int tab_img_shopping=0x7f0b03da;
		public static final int tab_text_active=0x7f0b03de;
		public static final int tab_text_message=0x7f0b03e4;
		public static final int tab_text_my=0x7f0b03e7;
		public static final int tab_text_region=0x7f0b03e1;
		public static final int tab_text_shopping=0x7f0b03db;
		public static final int tablet=0x7f0b0025;
		public static final int tag_first=0x7f0b001a;
		public static final int techanAddrName=0x7f0b0555;
		public static final int techanAddrName_text=0x7f0b055f;
		public static final int techanName=0x7f0b0554;
		public static final int techanName_text=0x7f0b055e;
		public static final int techan_category_grid=0x7f0b04a7;
		public static final int techan_category_new_grid=0x7f0b04aa;
		public static final int techan_title=0x7f0b04a6;
		public static final int tel=0x7f0b0430;
		public static final int tel_num=0x7f0b00f7;
		public static final int tel_number=0x7f0b0557;
		public static final int tel_number_text=0x7f0b0561;
		public static final int tese_jieshao_layout=0x7f0b01eb;
		public static final int tese_jieshao_text=0x7f0b01ec;
		public static final int tese_text=0x7f0b0516;
		public static final int text=0x7f0b03fd;
		public static final int timeTv=0x7f0b040e;
		public static final int time_text=0x7f0b0033;
		public static final int timestamp=0x7f0b0469;
		public static final int title=0x7f0b01cc;
		public static final int title_bg=0x7f0b04f4;
		public static final int title_img=0x7f0b025f;
		public static final int title_layout=0x7f0b0029;
		public static final int title_layout1=0x7f0b04f5;
		public static final int title_layout2=0x7f0b0257;
		public static final int title_text=0x7f0b002b;
		public static final int title_time=0x7f0b026f;
		public static final int toomaoLeftMoney=0x7f0b0446;
		public static final int toomao_select=0x7f0b0447;
		public static final int topImgV=0x7f0b025e;
		public static final int top_bar=0x7f0b0066;
		public static final int top_scrollview=0x7f0b00eb;
		public static final int top_view=0x7f0b0238;
		public static final int total_price=0x7f0b0207;
		public static final int total_price_text=0x7f0b054e;
		public static final int totle_price_text=0x7f0b0241;
		public static final int tv_ack=0x7f0b0486;
		public static final int tv_chatcontent=0x7f0b0473;
		public static final int tv_delivered=0x7f0b0487;
		public static final int tv_file_name=0x7f0b046e;
		public static final int tv_file_size=0x7f0b046f;
		public static final int tv_file_state=0x7f0b0470;
		public static final int tv_length=0x7f0b0483;
		public static final int tv_location=0x7f0b0472;
		public static final int tv_provience=0x7f0b0222;
		public static final int tv_userid=0x7f0b046b;
		public static final int type_text=0x7f0b026e;
		public static final int umeng_common_icon_view=0x7f0b0537;
		public static final int umeng_common_notification=0x7f0b053b;
		public static final int umeng_common_notification_controller=0x7f0b0538;
		public static final int umeng_common_progress_bar=0x7f0b053e;
		public static final int umeng_common_progress_text=0x7f0b053d;
		public static final int umeng_common_rich_notification_cancel=0x7f0b053a;
		public static final int umeng_common_rich_notification_continue=0x7f0b0539;
		public static final int umeng_common_title=0x7f0b053c;
		public static final int umeng_update_content=0x7f0b0542;
		public static final int umeng_update_frame=0x7f0b053f;
		public static final int umeng_update_id_cancel=0x7f0b0545;
		public static final int umeng_update_id_check=0x7f0b0543;
		public static final int umeng_update_id_close=0x7f0b0541;
		public static final int umeng_update_id_ignore=0x7f0b0546;
		public static final int umeng_update_id_ok=0x7f0b0544;
		public static final int umeng_update_wifi_indicator=0x7f0b0540;
		public static final int uname_tv=0x7f0b03ed;
		public static final int userName=0x7f0b0230;
		public static final int user_secret=0x7f0b027a;
		public static final int user_secret_img=0x7f0b036b;
		public static final int user_tag_layout=0x7f0b04a9;
		public static final int usname_tv=0x7f0b03ec;
		public static final int vericode_bt=0x7f0b0559;
		public static final int viewPager=0x7f0b01bf;
		public static final int viewfinder_view=0x7f0b0454;
		public static final int voice_hold_view=0x7f0b03f6;
		public static final int voice_mic_iv=0x7f0b03f7;
		public static final int voice_or_send=0x7f0b03f4;
		public static final int wai_yunfei=0x7f0b01e8;
		public static final int water_drop=0x7f0b0036;
		public static final int webview=0x7f0b001b;
		public static final int weihao_text=0x7f0b02d8;
		public static final int weixin_login=0x7f0b0370;
		public static final int wuhai_add_img=0x7f0b04dd;
		public static final int wuhai_add_img_layout=0x7f0b04de;
		public static final int wuhai_cause=0x7f0b04dc;
		public static final int wuhai_img=0x7f0b04df;
		public static final int wuhai_layout=0x7f0b04db;
		public static final int wuhai_renzheng_text=0x7f0b04d7;
		public static final int wuhai_text=0x7f0b04f2;
		public static final int wuhai_xx_img=0x7f0b04e0;
		public static final int wuliu_company=0x7f0b0434;
		public static final int wuliu_company_line=0x7f0b0435;
		public static final int xieyi_text=0x7f0b01bc;
		public static final int xingxing=0x7f0b04b1;
		public static final int yanzhengma=0x7f0b055a;
		public static final int yanzhengma_text_layout=0x7f0b0558;
		public static final int yingyezhizhao_add_img=0x7f0b04bc;
		public static final int yingyezhizhao_img=0x7f0b04be;
		public static final int yingyezhizhao_img_layout=0x7f0b04bd;
		public static final int yingyezhizhao_layout=0x7f0b04ba;
		public static final int yingyezhizhao_xx_img=0x7f0b04bf;
		public static final int yinlian_check=0x7f0b02d9;
		public static final int yinlian_pay_layout=0x7f0b02d5;
		public static final int youji_add_img=0x7f0b04c7;
		public static final int youji_add_img_layout=0x7f0b04c8;
		public static final int youji_cause=0x7f0b04c6;
		public static final int youji_img=0x7f0b04c9;
		public static final int youji_layout=0x7f0b04c5;
		public static final int youji_text=0x7f0b04f0;
		public static final int youji_xx_img=0x7f0b04ca;
		public static final int yudan_text=0x7f0b00fe;
		public static final int yulan_img=0x7f0b0423;
		public static final int yulan_layout=0x7f0b0422;
		public static final int yundan_number=0x7f0b00ff;
		public static final int yundan_order_number=0x7f0b0108;
		public static final int zanLayout=0x7f0b024f;
		public static final int zan_img=0x7f0b0275;
		public static final int zan_text=0x7f0b0276;
		public static final int zantext=0x7f0b003a;
		public static final int zhifubao_icon=0x7f0b044a;
		public static final int zhifubao_select=0x7f0b044b;
		public static final int zoomin=0x7f0b0026;
		public static final int zoomout=0x7f0b0027;
		public static final int zuijiajijie_text=0x7f0b0440;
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
