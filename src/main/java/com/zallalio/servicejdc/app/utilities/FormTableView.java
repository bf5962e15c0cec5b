/*
 * Draws a table of string cells as a FrameLayout holding a HorizontalScrollView, which holds a
 * vertical RecyclerView whose items are whole rows. Each row is one custom View that lays out its
 * cell texts with StaticLayout to find the row height, then paints the fill, the texts and the
 * grid lines itself. Callers pass a header list and body rows to setData and pick a mode: PREVIEW
 * shows the header plus the first previewLimit rows at wrapped height, cannot scroll, and turns
 * taps into a click on the whole view. FULL shows every row, caps the height at fullMaxHeightPx
 * and scrolls vertically. Every setter and width change goes through applyLayout, which recomputes
 * the columns, visible rows and an equal column width, then resizes the RecyclerView.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormTableView extends FrameLayout {

    public enum Mode {
        PREVIEW,
        FULL
    }

    /**
     * Immutable colors and sizes. All size fields are pixels, textSizeSp included, because
     * fromContext converts it from sp before storing it.
     */
    public static class Style {
        private final int headerColor;
        private final int rowColor;
        private final int borderColor;
        private final int textColor;
        private final int columnWidth;
        private final int paddingX;
        private final int rowPaddingY;
        private final int rowMinHeight;
        private final int headerPaddingY;
        private final int headerMinHeight;
        private final int textSizeSp;
        private final int maxLines;
        private final int strokeWidth;

        public Style(
                int headerColor,
                int rowColor,
                int borderColor,
                int textColor,
                int columnWidth,
                int paddingX,
                int rowPaddingY,
                int rowMinHeight,
                int headerPaddingY,
                int headerMinHeight,
                int textSizeSp,
                int maxLines,
                int strokeWidth
        ) {
            this.headerColor = headerColor;
            this.rowColor = rowColor;
            this.borderColor = borderColor;
            this.textColor = textColor;
            this.columnWidth = columnWidth;
            this.paddingX = paddingX;
            this.rowPaddingY = rowPaddingY;
            this.rowMinHeight = rowMinHeight;
            this.headerPaddingY = headerPaddingY;
            this.headerMinHeight = headerMinHeight;
            this.textSizeSp = textSizeSp;
            this.maxLines = maxLines;
            this.strokeWidth = strokeWidth;
        }

        /**
         * Default style built from app color resources, with each dp or sp value converted to
         * pixels for the current display density; 6 is a plain line count, not a size.
         */
        public static Style fromContext(Context context) {
            return new Style(
                    ContextCompat.getColor(context, R.color.CE8EDEF),
                    ContextCompat.getColor(context, R.color.White),
                    ContextCompat.getColor(context, R.color.CB0B0B0),
                    ContextCompat.getColor(context, R.color.C808080),
                    dpToPx(context, 96),
                    dpToPx(context, 10),
                    dpToPx(context, 6),
                    dpToPx(context, 44),
                    dpToPx(context, 2),
                    dpToPx(context, 36),
                    spToPx(context, 13),
                    6,
                    dpToPx(context, 1)
            );
        }
    }

    /**
     * Vertical layout manager whose scrolling can be switched off. The flag starts false, and
     * applyLayout turns it on only in FULL mode, so PREVIEW rows never scroll.
     */
    private static class TableLayoutManager extends LinearLayoutManager {
        private boolean scrollable;

        public TableLayoutManager(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean canScrollVertically() {
            return this.scrollable && super.canScrollVertically();
        }
    }

    /**
     * One table row. The header flag selects fill color, vertical padding and minimum height in
     * CellView, and a null cell list becomes an empty one so binding never reads null.
     */
    private static class Row {
        private final boolean header;
        private final List cells;
        private Row(boolean header, List cells) {
                this.header = header;
                this.cells = cells == null ? Collections.EMPTY_LIST : cells;
            }
    }

    /**
     * One adapter item per row, not per cell; each item is a CellView that draws every column of
     * its row.
     */
    private static class TableAdapter extends RecyclerView.Adapter<TableAdapter.CellHolder> {
        private final List rows = new ArrayList();
        private int columnCount;
        private int cellWidth;
        private Style style;

        /**
         * Copies the rows into its own list, so later changes to the caller's list do not alter
         * what is bound, then rebinds every item with the new column count and width.
         */
        public void setRows(List rows, int columnCount, int cellWidth) {
            this.rows.clear();
            if (rows != null) {
                this.rows.addAll(rows);
            }
            this.columnCount = columnCount;
            this.cellWidth = cellWidth;
            notifyDataSetChanged();
        }

        /**
         * Rebinds all items so every visible row picks up the new colors and sizes.
         */
        public void setStyle2(Style style) {
            this.style = style;
            notifyDataSetChanged();
        }

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A new cell view has no style, so it measures zero height and draws nothing until
                // bind gives it one.
                CellView cell = new CellView(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                return new CellHolder(cell);
            }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            // The cast holds because the only rows passed in come from buildRows, which creates
            // Row objects.
            holder.cell.bind((Row) this.rows.get(position), this.columnCount, this.cellWidth, this.style);
        }

        @Override
        public int getItemCount() {
            return this.rows.size();
        }

        static class CellHolder extends RecyclerView.ViewHolder {
                private final CellView cell;

                CellHolder(CellView cell) {
                    super(cell);
                    this.cell = cell;
                }
            }
    }

    /**
     * Draws one complete table row. bind stores the row and style, layoutTexts sizes the texts and
     * sets cellHeight, onMeasure reports that size, and onDraw paints it.
     */
    private static class CellView extends View {
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private List texts;
        /**
         * Both lists start as the same empty list, so an unbound view has no text to draw.
         */
        private List layouts = this.texts = Collections.EMPTY_LIST;
        private Style style;
        private boolean header;
        private int columns;
        private int cellWidth;
        private int cellHeight;

        public CellView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        /**
         * The style must be non-null, since its fields are read directly. Columns and width are
         * floored at 1 so text widths stay positive, and a null row shows as a blank data row.
         * requestLayout follows layoutTexts because the new text can change the row height.
         */
        public void bind(Row row, int columns, int cellWidth, Style style) {
            this.texts = row == null ? Collections.EMPTY_LIST : row.cells;
            this.header = row != null && row.header;
            this.columns = Math.max(1, columns);
            this.cellWidth = Math.max(1, cellWidth);
            this.style = style;
            this.textPaint.setColor(style.textColor);
            // The value is already in pixels, as Style.fromContext converted it from sp.
            this.textPaint.setTextSize((float) style.textSizeSp);
            this.strokePaint.setColor(style.borderColor);
            this.strokePaint.setAntiAlias(false);
            this.strokePaint.setStrokeWidth((float) style.strokeWidth);
            this.fillPaint.setColor(this.header ? style.headerColor : style.rowColor);
            layoutTexts();
            requestLayout();
            invalidate();
        }

        /**
         * Text widths come from cellWidth rather than w, so this rebuilds the same layouts after a
         * resize.
         */
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutTexts();
        }

        /**
         * Asks for columns × cellWidth by cellHeight, for example 3 columns of 120 px ask for 360
         * px. Before the first bind there is no style, so the height is 0; resolveSize lets the
         * parent's constraints win.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = Math.max(1, this.columns) * this.cellWidth;
            int height = this.style == null ? 0 : this.cellHeight;
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (this.style != null) {
                int width = getWidth();
                int height = getHeight();
                // Half the stroke width, used to inset lines at the edges so they are drawn fully
                // inside the view instead of half clipped.
                float half = (float) this.style.strokeWidth / 2.0F;
                int verticalPadding = this.header ? this.style.headerPaddingY : this.style.rowPaddingY;
                canvas.drawRect(0.0F, 0.0F, (float) width, (float) height, this.fillPaint);

                for (int i = 0; i < this.layouts.size(); ++i) {
                    StaticLayout layout = (StaticLayout) this.layouts.get(i);
                    float x = (float) (i * this.cellWidth + this.style.paddingX);
                    // Centers each text block between the paddings. For example, height 44,
                    // padding 6 and text height 20 give y = 6 + (32 − 20) / 2 = 12. When the text
                    // is taller than the space, the offset stays at the padding.
                    float y = (float) verticalPadding + Math.max(0.0F, (float) (height - verticalPadding * 2) - (float) layout.getHeight()) / 2.0F;
                    canvas.save();
                    canvas.translate(x, y);
                    layout.draw(canvas);
                    canvas.restore();
                }

                // Only the header row draws a top border; each data row relies on the bottom line
                // of the row above it.
                if (this.header) {
                    canvas.drawLine(0.0F, half, (float) width, half, this.strokePaint);
                }

                canvas.drawLine(0.0F, (float) height - half, (float) width, (float) height - half, this.strokePaint);

                for (int i = 0; i <= this.columns; ++i) {
                    // Draws columns + 1 separators at the column boundaries, and the min keeps the
                    // last one inside the right edge. For example, width 300, 3 columns of 100 and
                    // stroke 2 give, at i = 3, min(299, 301) = 299.
                    float x = Math.min((float) width - half, (float) (i * this.cellWidth) + half);
                    canvas.drawLine(x, 0.0F, x, (float) height, this.strokePaint);
                }

            }
        }

        /**
         * Builds one StaticLayout per column and takes the row height from the tallest one plus
         * padding above and below, never less than the minimum. For example, tallest text 50,
         * padding 6 and minimum 44 give max(44, 62) = 62. Missing cells show as empty text, and
         * cells beyond the column count are not drawn.
         */
        private void layoutTexts() {
            if (this.style == null) {
                this.layouts = Collections.EMPTY_LIST;
                this.cellHeight = 0;
            } else {
                // Text width is the cell width minus padding on both sides, floored at 1 so
                // StaticLayout never gets a zero or negative width.
                int contentWidth = Math.max(1, this.cellWidth - this.style.paddingX * 2);
                ArrayList layouts = new ArrayList();
                int maxHeight = 0;

                for (int i = 0; i < this.columns; ++i) {
                    String value = i < this.texts.size() ? (String) this.texts.get(i) : "";
                    if (value == null) {
                        value = "";
                    }

                    // Text past maxLines is cut with an ellipsis at the end, and includePad false
                    // leaves the font's extra top and bottom spacing out of the measured height.
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(value, 0, value == null ? 0 : value.length(), this.textPaint, contentWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).setMaxLines(this.style.maxLines).setEllipsize(TextUtils.TruncateAt.END);
                    StaticLayout layout = builder.build();
                    layouts.add(layout);
                    maxHeight = Math.max(maxHeight, layout.getHeight());
                }

                this.layouts = layouts;
                int verticalPadding = this.header ? this.style.headerPaddingY : this.style.rowPaddingY;
                int minHeight = this.header ? this.style.headerMinHeight : this.style.rowMinHeight;
                this.cellHeight = Math.max(minHeight, maxHeight + verticalPadding * 2);
            }
        }
    }

    private final HorizontalScrollView scrollView;
    private final RecyclerView recyclerView;
    private final TableLayoutManager layoutManager;
    private final TableAdapter adapter;
    private Style style;
    private int previewLimit;
    private Mode mode;
    /**
     * Header cell texts for a single header row, not a list of rows; when non-empty, its size
     * fixes the column count.
     */
    private List headerRows;
    /**
     * Body rows as stored by setData, each a list of strings padded or cut to the header width.
     */
    private List dataRows;
    private int columnCount;
    /**
     * Inner width, without this view's padding, that is split into columns. It stays 0 until a
     * size is known, and computeCellWidth then falls back to Style.columnWidth.
     */
    private int availableWidth;
    private int fullMaxHeightPx;
    private final int touchSlop;
    /**
     * Tap tracking for PREVIEW: the down position and whether the finger has stayed within
     * touchSlop since the press.
     */
    private float downX;
    private float downY;
    private boolean clickPending;
    private View.OnClickListener previewClickListener;

    public FormTableView(Context context) {
        this(context, (AttributeSet) null);
    }

    public FormTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mode = Mode.PREVIEW;
        this.previewLimit = 5;
        this.dataRows = Collections.EMPTY_LIST;
        this.headerRows = this.dataRows;
        this.columnCount = 0;
        this.availableWidth = 0;
        this.style = Style.fromContext(context);
        // Default FULL height cap is 65% of the display height, for example 1300 px on a 2000 px
        // tall screen.
        this.fullMaxHeightPx = (int) ((float) context.getResources().getDisplayMetrics().heightPixels * 0.65F);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The horizontal scroller never intercepts or consumes touches, so dragging does not
        // scroll it sideways, while events still reach the RecyclerView inside.
        this.scrollView = new HorizontalScrollView(context) {
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        // Stretches the RecyclerView to at least the scroller's width when the table is narrower.
        this.scrollView.setFillViewport(true);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.scrollView.setFocusable(false);
        this.scrollView.setFocusableInTouchMode(false);
        this.recyclerView = new RecyclerView(context) {
            protected void onMeasure(int widthSpec, int heightSpec) {
                if (FormTableView.this.mode == Mode.PREVIEW) {
                    // In PREVIEW the list is measured against a very large AT_MOST height instead
                    // of the parent's limit, so every bound row is laid out and the list wraps all
                    // of them.
                    super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
                } else {
                    super.onMeasure(widthSpec, heightSpec);
                }

            }
        };
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        this.recyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setFocusable(false);
        this.recyclerView.setFocusableInTouchMode(false);
        // In PREVIEW with a listener set, it consumes every event and turns a press and release
        // without moving past touchSlop into a click on the whole FormTableView. Otherwise it
        // returns false and the RecyclerView handles touches itself.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (FormTableView.this.mode == Mode.PREVIEW && FormTableView.this.previewClickListener != null) {
                    switch (event.getActionMasked()) {
                        // Each new press starts a candidate click at this position.
                        case MotionEvent.ACTION_DOWN:
                            FormTableView.this.downX = event.getX();
                            FormTableView.this.downY = event.getY();
                            FormTableView.this.clickPending = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (FormTableView.this.clickPending) {
                                FormTableView.this.previewClickListener.onClick(FormTableView.this);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moving past touchSlop on either axis cancels the pending click, so a
                            // drag is never reported as a tap.
                            if (Math.abs(event.getX() - FormTableView.this.downX) > (float) FormTableView.this.touchSlop || Math.abs(event.getY() - FormTableView.this.downY) > (float) FormTableView.this.touchSlop) {
                                FormTableView.this.clickPending = false;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            FormTableView.this.clickPending = false;
                            break;
                        default:
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.layoutManager = new TableLayoutManager(context);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new TableAdapter();
        // The style is set before the adapter is attached, because bind reads style fields
        // directly and the first binds need it.
        this.adapter.setStyle2(this.style);
        this.recyclerView.setAdapter(this.adapter);
        // The RecyclerView starts at wrapped size inside the scroller; applyLayout later replaces
        // this with an explicit width and a mode-dependent height.
        this.scrollView.addView(this.recyclerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(this.scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMode(Mode mode) {
        // A null mode falls back to PREVIEW.
        this.mode = mode == null ? Mode.PREVIEW : mode;
        this.updateLayout();
    }

    public void setTableLimit(int size) {
        // Negative limits become 0, which makes PREVIEW show only the header row.
        this.previewLimit = Math.max(0, size);
        this.updateLayout();
    }

    public void setFullMaxHeightPx(int px) {
        // Zero or negative values are ignored and the previous cap stays.
        if (px > 0) {
            this.fullMaxHeightPx = px;
            this.updateLayout();
        }

    }

    /**
     * The header list is copied, and its size fixes the column count; each body element must be a
     * list of strings, and padRow cuts or pads it to that count. With no header, rows keep their
     * own lengths and countColumns uses the widest one.
     */
    public void setData(List header, List body) {
        this.headerRows = header == null ? Collections.EMPTY_LIST : new ArrayList(header);
        int columns = Math.max(0, this.headerRows.size());
        ArrayList rows = new ArrayList();
        if (body != null) {
            for (int i = 0; i < body.size(); ++i) {
                rows.add(this.padRow((List) body.get(i), columns));
            }
        }

        this.dataRows = rows;
        this.updateLayout();
    }

    /**
     * A null style is ignored, so the current style always stays non-null.
     */
    public void setStyle(Style style) {
        if (style != null) {
            this.style = style;
            this.adapter.setStyle2(style);
            this.updateLayout();
        }
    }

    /**
     * Only the PREVIEW touch listener calls this; in FULL mode it is never invoked.
     */
    public void setPreviewClickListener(View.OnClickListener listener) {
        this.previewClickListener = listener;
    }

    /**
     * Relays out only when the inner width actually changes, so repeated size callbacks with the
     * same width cause no extra layout pass.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = Math.max(0, w - this.getPaddingLeft() - this.getPaddingRight());
        if (this.availableWidth != width) {
            this.availableWidth = width;
            this.updateLayout();
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken only from a bounded, positive spec, and the
        // layout is applied without requesting another layout because a measure is already in
        // progress.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && specWidth > 0) {
            int width = Math.max(0, specWidth - this.getPaddingLeft() - this.getPaddingRight());
            if (this.availableWidth != width) {
                this.availableWidth = width;
                this.applyLayout(false);
            }
        }

        // Children are measured after the cell width was updated from this spec, so this same pass
        // already sees the new column widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateLayout() {
        this.applyLayout(true);
    }

    /**
     * Order matters: the column count comes first because computeCellWidth divides by it, and the
     * adapter gets rows and width before the RecyclerView is resized. contentHeight uses only
     * rowMinHeight per row, at least one row; for example, 6 rows at 44 px give 264 px. FULL caps
     * that at fullMaxHeightPx, and PREVIEW ignores it and wraps.
     */
    private void applyLayout(boolean requestLayoutNow) {
        this.columnCount = this.countColumns();
        List rows = this.buildRows();
        int cellWidth = this.computeCellWidth(this.columnCount);
        this.adapter.setRows(rows, this.columnCount, cellWidth);
        int rowCount = rows.size();
        // Equal columns fill the width up to the integer remainder; for example, 1000 px over 3
        // columns gives 333 px cells and 999 px of content.
        int contentWidth = Math.max(1, this.columnCount) * cellWidth;
        int contentHeight = Math.max(this.style.rowMinHeight, this.style.rowMinHeight * Math.max(1, rowCount));
        // The existing params are reused when present, which they are after the constructor's
        // addView.
        LayoutParams params = this.recyclerView.getLayoutParams() instanceof LayoutParams ? (LayoutParams) this.recyclerView.getLayoutParams() : new LayoutParams(contentWidth, contentHeight);
        params.width = contentWidth;
        // FULL uses a fixed height capped at fullMaxHeightPx; PREVIEW wraps its content.
        params.height = this.mode == Mode.FULL ? this.clampHeight(contentHeight) : LayoutParams.WRAP_CONTENT;
        this.recyclerView.setLayoutParams(params);
        this.layoutManager.setScrollable(this.mode == Mode.FULL);
        this.recyclerView.setNestedScrollingEnabled(this.mode == Mode.FULL);
        this.recyclerView.setVerticalScrollBarEnabled(this.mode == Mode.FULL);
        this.scrollView.setEnabled(true);
        // False during onMeasure, where a layout pass is already running.
        if (requestLayoutNow) {
            this.recyclerView.requestLayout();
            this.requestLayout();
        }

    }

    /**
     * Only FULL is capped; in any other mode the height passes through unchanged.
     */
    private int clampHeight(int contentHeight) {
        return this.mode != Mode.FULL ? contentHeight : Math.min(contentHeight, this.fullMaxHeightPx);
    }

    /**
     * A non-empty header decides the count; otherwise it is the widest non-null data row, and 0
     * when there is no data.
     */
    private int countColumns() {
        if (this.headerRows != null && this.headerRows.size() > 0) {
            return this.headerRows.size();
        } else {
            int max = 0;
            if (this.dataRows != null) {
                for (int i = 0; i < this.dataRows.size(); ++i) {
                    List row = (List) this.dataRows.get(i);
                    if (row != null) {
                        max = Math.max(max, row.size());
                    }
                }
            }

            return max;
        }
    }

    /**
     * The header row comes first, if there is one, then the data rows. PREVIEW keeps only the
     * first previewLimit, so a limit of 5 with 12 rows gives the header plus 5; FULL keeps all of
     * them.
     */
    private List buildRows() {
        ArrayList rows = new ArrayList();
        if (this.headerRows != null && this.headerRows.size() > 0) {
            rows.add(new Row(true, this.headerRows));
        }

        if (this.dataRows != null && this.dataRows.size() > 0) {
            int end = this.mode == Mode.PREVIEW ? Math.min(Math.max(0, this.previewLimit), this.dataRows.size()) : this.dataRows.size();
            for (int i = 0; i < end; ++i) {
                rows.add(new Row(false, (List) this.dataRows.get(i)));
            }
        }

        return rows;
    }

    /**
     * A null row becomes an empty list, drawn as blank cells. With no known columns the row is
     * copied as it is; otherwise it is cut or padded with "" to exactly that many cells, so [a, b]
     * with 3 columns becomes [a, b, ""].
     */
    private List padRow(List source, int columns) {
        if (source == null) {
            return Collections.EMPTY_LIST;
        } else if (columns <= 0) {
            return new ArrayList(source);
        } else {
            ArrayList result = new ArrayList();

            for (int i = 0; i < columns; ++i) {
                result.add(i < source.size() ? (String) source.get(i) : "");
            }

            return result;
        }
    }

    /**
     * Before the view knows its width, every column uses the style's default width; afterwards the
     * width is split equally by integer division, floored at 1 px.
     */
    private int computeCellWidth(int columns) {
        if (this.style == null) {
            return 0;
        } else {
            int columnCount = Math.max(1, columns);
            return this.availableWidth <= 0 ? this.style.columnWidth : Math.max(1, this.availableWidth / columnCount);
        }
    }

    private static int dpToPx(Context context, int dp) {
        // The cast truncates toward zero; for example, 10 dp at density 2.625 gives 26.25, stored
        // as 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics());
    }

    private static int spToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp, context.getResources().getDisplayMetrics());
    }
}
