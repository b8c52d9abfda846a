/*
 * Draws a scaled preview of the paper to cut for an envelope or a box: a header with the paper
 * size and one or two punch-point distances, each with a bracket spanning that distance, above a
 * square drawing area showing a core rectangle rotated 45 degrees, the fold flaps in box mode, and
 * the corner triangles to cut away. setValues does all the geometry: it stores the distances, sets
 * the view's layout height, computes the pixel scale and rebuilds every Path, then invalidates.
 * onDraw only paints the stored header texts and paths. The two methods share these fields and use
 * the same test for when there is nothing to show: either main distance is zero, or dist3 is zero
 * in box mode. Each constructor calls init, which loads colours and sizes before setting default
 * values.
 */
package nl.teldevia.cardsize;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Preview of the paper layout for an envelope or box, with the paper size and punch points in a header.
 */
public class EnvelopView extends View {

    /**
     * Drawing width in pixels, set by setValues to the view width minus a sixtieth of it (600 px
     * wide gives 590); it is both the side of the square drawing area and the width of the
     * paper-size bracket.
     */
    private int usedWidth = 0;

    /**
     * Colours loaded once in init: core fill, box-flap fill, header text and brackets, border
     * lines, and cut-corner triangles.
     */
    private int generalFillColor = 0,
                boxFlapFillColor = 0,
                colorDimensions = 0,
                colorBorder = 0,
                colorCutCorner = 0;

    /**
     * Stroke widths in pixels for the border lines and the header brackets; onDraw saves the
     * paint's own stroke width and restores it after each use of these.
     */
    private final float borderStrokeWidth = 2, resultsStrokeWidth = 3.5f;


    /**
     * Input distances in the caller's units: dist1 and dist2 are the two sides of the core
     * rectangle, dist3 is the flap depth used only in box mode, and margin is the paper border
     * around the drawing.
     */
    private float dist1 = 0,
                  dist2 = 0,
                  dist3 = 0,
                  margin = 0;

    private boolean boxMode = false;

    /**
     * Pixels per input unit, usedWidth divided by paperSize, so the whole paper side fills the
     * drawing square; every path coordinate is multiplied by it.
     */
    private float drawFactor = 0;

    /**
     * Computed in setValues: paperSize is the side of the square paper, and the punch points are
     * distances from the paper's left edge that the header brackets span.
     */
    private float paperSize = 0,
                  punchPoint1 = 0,
                  punchPoint2 = 0;

    /**
     * Height in pixels of one header line, 32dp (64 px at density 2); headerSize is two or three
     * of these plus an eighth, and dimensionTextSize is 0.65 of it (41.6 px at density 2).
     */
    private int headerLineHeight = 0;
    private float dimensionTextSize = 0;
    private int headerSize = 0;

    /**
     * Header captions built in setValues from string resources and formatted distances; onDraw
     * reads them only when there is data.
     */
    private String paperSizeHeaderText;
    private String punchPoint1HeaderText;
    private String punchPoint2HeaderText;

    private String noPreviewText;


    /**
     * A single Paint is used for all drawing; onDraw changes its colour, style, stroke width and
     * anti-aliasing per element, so each step sets what it needs first.
     */
    private Paint paint = null;
    /**
     * Core rectangle outline in view pixels, with the header offset already added to every y.
     */
    private Path pathCore = null;

    /**
     * Flap quadrilaterals for box mode; envelope mode sets them to null, and onDraw never reads
     * them there.
     */
    private Path pathFlap1 = null;
    private Path pathFlap2 = null;
    private Path pathFlap3 = null;
    private Path pathFlap4 = null;

    /**
     * Cut-corner triangles: eight in box mode and four in envelope mode; onDraw draws every entry.
     */
    private Path[] pathCorners = null;


    /**
     * Both constructors run init, so colours and the default geometry are ready before the first
     * layout.
     */
    public EnvelopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnvelopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {
        Resources resources = getResources();

        this.generalFillColor = resources.getColor( R.color.envelopeCoreFill);
        this.boxFlapFillColor = resources.getColor(R.color.boxFlapCoreFill);
        this.colorDimensions = resources.getColor(R.color.colorAccent);
        // The border colour comes from the theme attribute editTextColor, falling back to 0 if it
        // is unset; the TypedArray is recycled right after reading, as the platform requires.
        TypedArray themeColors = getContext().obtainStyledAttributes(new int[]{R.attr.editTextColor});
        this.colorBorder = themeColors.getColor(0, 0);
        themeColors.recycle();
        this.colorCutCorner = resources.getColor(R.color.envelopeCutCorner);

        paint = new Paint();

        //force the height for the text in the header fields
        this.headerLineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, resources.getDisplayMetrics());
        this.dimensionTextSize = 0.65f * this.headerLineHeight;

        // Initial text size of 16sp; onDraw switches the paint to dimensionTextSize once it draws
        // data headers.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, resources.getDisplayMetrics()));

        this.noPreviewText = resources.getString(R.string.noPreviewText);

        //some default size values for nothing is known yet but the layout wants something to work with...
        setValues(10.78f, 5.10f, 0.0f, false, false, 1.1f);
    }


    /**
     * Stores the distances, recomputes the header and layout height, derives the scale and
     * captions, and rebuilds all paths, then calls invalidate so onDraw repaints. With dist1 10,
     * dist2 5, dist3 3 and margin 1 the paper side is 10+5+2*(3+1)=23 in box mode and 10+5+2=17 in
     * envelope mode.
     */
    public void setValues(float dist1, float dist2, float dist3, boolean boxMode, boolean imperial, float margin) {
        // usedWidth is recomputed from getWidth on every call, so the scale follows the width the
        // view has at that moment.
        Resources resources = getResources();

        //calculate width
        this.usedWidth = this.getWidth() - this.getWidth()/60;

        this.dist1 = dist1;
        this.dist2 = dist2;
        this.dist3 = dist3;

        this.margin = margin;
        this.boxMode = boxMode;

        // The layout params are edited in place and reapplied with setLayoutParams below, so the
        // parent lays the view out with the new height.
        ViewGroup.LayoutParams lp = this.getLayoutParams();

        // Same no-data test as in onDraw. When it holds, only one header line is kept and
        // paperSize is cleared, but drawFactor keeps its previous value; the paths below are still
        // rebuilt but are not drawn.
        if( dist1 == 0 || dist2 == 0 || (dist3 == 0 && boxMode) ) {
            //-- no data to show, reset to default
            this.paperSize = 0;
            this.headerSize = this.headerLineHeight;

            if( lp != null ) {
                lp.height = this.headerSize;
            }
        }
        else {
            //-- generate new dimensions

            //calculate paper size and drawFactor
            if( boxMode )
                this.paperSize = dist1 + dist2 + 2*( dist3 + margin );
            else
                this.paperSize = dist1 + dist2 + 2*margin;

            //two header lines, three in box mode, plus a small gap
            this.headerSize = (boxMode ? 3 : 2)*this.headerLineHeight + this.headerLineHeight/8;

            // The view is the header plus a square of usedWidth, because the paper is square and
            // drawFactor maps its side onto usedWidth; with a 64 px line and 590 px width, an
            // envelope view is 136 + 590 = 726 px tall.
            if( lp != null ) {
                lp.height = this.headerSize + usedWidth;
            }

            // Avoids a division by zero; for example, usedWidth 590 over paperSize 17 gives about
            // 34.7 px per unit.
            if( this.paperSize == 0 )
                this.drawFactor = 10;
            else
                this.drawFactor = 1f*usedWidth / this.paperSize;


            //build the header data strings
            this.paperSizeHeaderText = " " + resources.getString(R.string.promptPaperSize)
                                          + " " + MainActivity.formatDistance(this.paperSize, imperial, true);

            // First punch point is the shorter side plus the margin. This is the x of the top
            // outer vertex (the core's in envelope mode, the upper-left flap's in box mode), so
            // the header bracket ends right above it; sides 10 and 5 with margin 1 give 6.
            this.punchPoint1 = (dist2 < dist1 ? dist2 : dist1) + margin;
            this.punchPoint1HeaderText = " " + resources.getString(boxMode ? R.string.promptPunchPoint1 : R.string.promptPunchPoint)
                                               + " " + MainActivity.formatDistance(this.punchPoint1, imperial, false);

            if( boxMode ) {
                // The second punch point adds twice the flap depth, reaching the top outer vertex
                // of the other upper flap; sides 10 and 5, dist3 3 and margin 1 give 12.
                this.punchPoint2 = (dist2 < dist1 ? dist2 : dist1) + margin + 2*dist3;
                this.punchPoint2HeaderText = " " + resources.getString(R.string.promptPunchPoint2)
                                                 + " " + MainActivity.formatDistance(this.punchPoint2, imperial, false);
            }
            else {
                // Envelope mode has no second punch point; onDraw reads these fields only in box
                // mode.
                this.punchPoint2 = 0;
                this.punchPoint2HeaderText = "";
            }
        }// != 0

        // Reapplying the params requests a new layout; this is skipped when the view has no layout
        // params.
        if( lp != null )
            this.setLayoutParams(lp);

        // Generate the envelop using normal top/left as origin 0,0
        if( boxMode ) {
            // The longer side always runs along the down-right diagonal: this branch uses dist2
            // for it, and the portrait branch swaps the roles of dist1 and dist2, so swapped
            // inputs give the same shape.
            if( dist2 > dist1 ) {
                // --- dist2 is the biggest, landscape

                //mainPanel
                this.pathCore = new Path();
                // EVEN_ODD fill; for these simple closed outlines it fills the same area as the
                // default rule.
                this.pathCore.setFillType(Path.FillType.EVEN_ODD);

                // Core vertices in order left, bottom, right, top, inset by margin plus dist3 so
                // the flaps fit around it; each x is drawFactor times a paper coordinate, and each
                // y adds headerSize to move below the header.
                this.pathCore.moveTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(dist1+margin+dist3));
                this.pathCore.lineTo(this.drawFactor*(dist2+margin+dist3), this.headerSize+this.drawFactor*(dist2+dist1+margin+dist3));
                this.pathCore.lineTo(this.drawFactor*(dist2+dist1+margin+dist3), this.headerSize+this.drawFactor*(dist2+margin+dist3) );
                this.pathCore.lineTo(this.drawFactor*(dist1+margin+dist3), this.headerSize+this.drawFactor*(margin+dist3));
                this.pathCore.lineTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(dist1+margin+dist3));
                this.pathCore.close();


                //upperFlapToTheLeft
                this.pathFlap1 = new Path();
                this.pathFlap1.setFillType(Path.FillType.EVEN_ODD);

                // Band along the core's lower-left edge (left vertex to bottom vertex), its outer
                // edge shifted dist3 left and dist3 down, so its outer corners sit on the left and
                // bottom margin lines.
                this.pathFlap1.moveTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(margin+dist3+dist1));
                this.pathFlap1.lineTo(this.drawFactor*(margin), this.headerSize+this.drawFactor*(margin+dist3+dist1+dist3));
                this.pathFlap1.lineTo(this.drawFactor*(margin+dist2), this.headerSize+this.drawFactor*(paperSize-margin));
                this.pathFlap1.lineTo(this.drawFactor*(dist2+margin+dist3), this.headerSize+this.drawFactor*(dist2+dist1+margin+dist3));
                this.pathFlap1.close();

                //upperFlapCornerToTheRight
                this.pathFlap2 = new Path();
                this.pathFlap2.setFillType(Path.FillType.EVEN_ODD);

                // Band along the core's lower-right edge (bottom vertex to right vertex), shifted
                // dist3 right and down, with outer corners on the bottom and right margin lines.
                this.pathFlap2.moveTo(this.drawFactor*(dist2+margin+dist3), this.headerSize+this.drawFactor*(dist2+dist1+margin+dist3));
                this.pathFlap2.lineTo(this.drawFactor*(margin+dist3+dist3+dist2), this.headerSize+this.drawFactor*(paperSize-margin));
                this.pathFlap2.lineTo(this.drawFactor*(paperSize-margin), this.headerSize+this.drawFactor*(margin+dist3+dist3+dist2));
                this.pathFlap2.lineTo(this.drawFactor*(dist2+dist1+margin+dist3), this.headerSize+this.drawFactor*(dist2+margin+dist3));
                this.pathFlap2.close();

                //downerFlapCornerToTheLeft
                this.pathFlap3 = new Path();
                this.pathFlap3.setFillType(Path.FillType.EVEN_ODD);

                // Band along the core's upper-right edge (right vertex to top vertex), shifted
                // dist3 right and up, with outer corners on the right and top margin lines.
                this.pathFlap3.moveTo(this.drawFactor*(dist2+dist1+margin+dist3), this.headerSize+this.drawFactor*(dist2+margin+dist3));
                this.pathFlap3.lineTo(this.drawFactor*(paperSize-margin), this.headerSize+this.drawFactor*(margin+dist2));
                this.pathFlap3.lineTo(this.drawFactor*(paperSize-margin-dist2), this.headerSize+this.drawFactor*(margin));
                this.pathFlap3.lineTo(this.drawFactor*(dist1+margin+dist3), this.headerSize+this.drawFactor*(margin+dist3));
                this.pathFlap3.close();

                //downerFlapToTheRight
                this.pathFlap4 = new Path();
                this.pathFlap4.setFillType(Path.FillType.EVEN_ODD);

                // Band along the core's upper-left edge (top vertex to left vertex), shifted dist3
                // left and up; its outer top point (dist1+margin, margin) is where punchPoint1
                // lands.
                this.pathFlap4.moveTo(this.drawFactor*(dist1+margin+dist3), this.headerSize+this.drawFactor*(margin+dist3));
                this.pathFlap4.lineTo(this.drawFactor*(dist1+margin), this.headerSize+this.drawFactor*(margin));
                this.pathFlap4.lineTo(this.drawFactor*(margin), this.headerSize+this.drawFactor*(dist1+margin));
                this.pathFlap4.lineTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(margin+dist3+dist1));
                this.pathFlap4.close();

                //cut corners
                this.pathCorners = new Path[8];
                // One triangle at each of the eight outer flap vertices, each reaching one margin
                // out to the paper edge. The first, at (margin, margin+2*dist3+dist1), gets points
                // (0, dist1+2*dist3) and (0, dist1+2*dist3+2*margin), a wedge from the left paper
                // edge to the vertex.
                this.pathCorners[0] = this.makeCorner( margin, margin+dist3+dist1+dist3, -1, -1, -1, 1 );
                // Direction signs, as first and third offsets, choose the edge the wedge opens
                // onto: (-1,-1)/(-1,1) left, (-1,1)/(1,1) bottom, (1,-1)/(1,1) right,
                // (-1,-1)/(1,-1) top. Entries 1 and 2 use the bottom, 3 and 4 the right, 5 and 6
                // the top, 0 and 7 the left.
                this.pathCorners[1] = this.makeCorner( margin+dist2, paperSize-margin, -1, 1, 1, 1 );

                this.pathCorners[2] = this.makeCorner( margin+dist3+dist3+dist2, paperSize-margin, -1, 1, 1, 1 );
                this.pathCorners[3] = this.makeCorner( paperSize-margin, margin+dist3+dist3+dist2, 1, 1, -1, 1 );

                this.pathCorners[4] = this.makeCorner( paperSize-margin, margin+dist2, 1, 1, -1, 1 );
                this.pathCorners[5] = this.makeCorner( paperSize-margin-dist2, margin, -1, 1, -1, -1 );

                this.pathCorners[6] = this.makeCorner( dist1+margin, margin, -1, 1, -1, -1 );
                this.pathCorners[7] = this.makeCorner( margin, dist1+margin, -1, -1, -1, 1 );
            }
            else {
                // --- dist1 is the biggest, portrait

                //mainPanel
                this.pathCore = new Path();
                this.pathCore.setFillType(Path.FillType.EVEN_ODD);

                // Same construction as the landscape branch with dist1 and dist2 exchanged in
                // every coordinate, so dist1 now runs along the down-right diagonal.
                this.pathCore.moveTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(dist2+margin+dist3));
                this.pathCore.lineTo(this.drawFactor*(dist1+margin+dist3), this.headerSize+this.drawFactor*(dist1+dist2+margin+dist3));
                this.pathCore.lineTo(this.drawFactor*(dist1+dist2+margin+dist3), this.headerSize+this.drawFactor*(dist1+margin+dist3) );
                this.pathCore.lineTo(this.drawFactor*(dist2+margin+dist3), this.headerSize+this.drawFactor*(margin+dist3));
                this.pathCore.lineTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(dist2+margin+dist3));
                this.pathCore.close();

                //upperFlapToTheLeft
                this.pathFlap1 = new Path();
                this.pathFlap1.setFillType(Path.FillType.EVEN_ODD);

                this.pathFlap1.moveTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(margin+dist3+dist2));
                this.pathFlap1.lineTo(this.drawFactor*(margin), this.headerSize+this.drawFactor*(margin+dist3+dist2+dist3));
                this.pathFlap1.lineTo(this.drawFactor*(margin+dist1), this.headerSize+this.drawFactor*(paperSize-margin));
                this.pathFlap1.lineTo(this.drawFactor*(dist1+margin+dist3), this.headerSize+this.drawFactor*(dist1+dist2+margin+dist3));
                this.pathFlap1.close();

                //upperFlapCornerToTheRight
                this.pathFlap2 = new Path();
                this.pathFlap2.setFillType(Path.FillType.EVEN_ODD);

                this.pathFlap2.moveTo(this.drawFactor*(dist1+margin+dist3), this.headerSize+this.drawFactor*(dist1+dist2+margin+dist3));
                this.pathFlap2.lineTo(this.drawFactor*(margin+dist3+dist3+dist1), this.headerSize+this.drawFactor*(paperSize-margin));
                this.pathFlap2.lineTo(this.drawFactor*(paperSize-margin), this.headerSize+this.drawFactor*(margin+dist3+dist3+dist1));
                this.pathFlap2.lineTo(this.drawFactor*(dist1+dist2+margin+dist3), this.headerSize+this.drawFactor*(dist1+margin+dist3));
                this.pathFlap2.close();

                //downerFlapCornerToTheLeft
                this.pathFlap3 = new Path();
                this.pathFlap3.setFillType(Path.FillType.EVEN_ODD);

                this.pathFlap3.moveTo(this.drawFactor*(dist1+dist2+margin+dist3), this.headerSize+this.drawFactor*(dist1+margin+dist3));
                this.pathFlap3.lineTo(this.drawFactor*(paperSize-margin), this.headerSize+this.drawFactor*(margin+dist1));
                this.pathFlap3.lineTo(this.drawFactor*(paperSize-margin-dist1), this.headerSize+this.drawFactor*(margin));
                this.pathFlap3.lineTo(this.drawFactor*(dist2+margin+dist3), this.headerSize+this.drawFactor*(margin+dist3));
                this.pathFlap3.close();

                //downerFlapToTheRight
                this.pathFlap4 = new Path();
                this.pathFlap4.setFillType(Path.FillType.EVEN_ODD);

                this.pathFlap4.moveTo(this.drawFactor*(dist2+margin+dist3), this.headerSize+this.drawFactor*(margin+dist3));
                this.pathFlap4.lineTo(this.drawFactor*(dist2+margin), this.headerSize+this.drawFactor*(margin));
                this.pathFlap4.lineTo(this.drawFactor*(margin), this.headerSize+this.drawFactor*(dist2+margin));
                this.pathFlap4.lineTo(this.drawFactor*(margin+dist3), this.headerSize+this.drawFactor*(margin+dist3+dist2));
                this.pathFlap4.close();

                //cut corners
                this.pathCorners = new Path[8];
                // Same eight corners and edge directions as in the landscape branch, with dist1
                // and dist2 exchanged.
                this.pathCorners[0] = this.makeCorner( margin, margin+dist3+dist2+dist3, -1, -1, -1, 1 );
                this.pathCorners[1] = this.makeCorner( margin+dist1, paperSize-margin, -1, 1, 1, 1 );

                this.pathCorners[2] = this.makeCorner( margin+dist3+dist3+dist1, paperSize-margin, -1, 1, 1, 1 );
                this.pathCorners[3] = this.makeCorner( paperSize-margin, margin+dist3+dist3+dist1, 1, 1, -1, 1 );

                this.pathCorners[4] = this.makeCorner( paperSize-margin, margin+dist1, 1, 1, -1, 1 );
                this.pathCorners[5] = this.makeCorner( paperSize-margin-dist1, margin, -1, 1, -1, -1 );

                this.pathCorners[6] = this.makeCorner( dist2+margin, margin, -1, 1, -1, -1 );
                this.pathCorners[7] = this.makeCorner( margin, dist2+margin, -1, -1, -1, 1 );
            }
        }//boxMode
        else {

            // Envelope mode has no flaps; clearing them drops box paths left from an earlier call.
            this.pathFlap1 = null;
            this.pathFlap2 = null;
            this.pathFlap3 = null;
            this.pathFlap4 = null;


            if( dist2 > dist1 ) {
                //--- dist2 biggest, landscape

                //mainPanel
                this.pathCore = new Path();
                this.pathCore.setFillType(Path.FillType.EVEN_ODD);

                // Core vertices left, bottom, right, top, inset only by margin, so each corner of
                // the rotated rectangle touches the margin line. With dist1 5, dist2 10 and margin
                // 1, the left vertex is (1, 6) and the bottom one is (11, 16) in paper units, and
                // 16 is paperSize 17 minus margin.
                this.pathCore.moveTo(this.drawFactor*margin, this.headerSize+this.drawFactor*(dist1+margin));
                this.pathCore.lineTo(this.drawFactor*(dist2+margin), this.headerSize+this.drawFactor*(dist2+dist1+margin));
                this.pathCore.lineTo(this.drawFactor*(dist2+dist1+margin), this.headerSize+this.drawFactor*(dist2+margin) );
                this.pathCore.lineTo(this.drawFactor*(dist1+margin), this.headerSize+this.drawFactor*(margin));
                this.pathCore.lineTo(this.drawFactor*margin, this.headerSize+this.drawFactor*(dist1+margin));
                this.pathCore.close();

                //four cut corners
                this.pathCorners = new Path[4];
                // Corners at the four core vertices, opening onto the left, bottom, right and top
                // paper edges in that order.
                this.pathCorners[0] = this.makeCorner( margin, dist1+margin, -1, -1, -1, 1 );
                this.pathCorners[1] = this.makeCorner( dist2+margin, dist2+dist1+margin, -1, 1,  1, 1 );
                this.pathCorners[2] = this.makeCorner( dist2+dist1+margin, dist2+margin, 1, 1, -1, 1 );
                this.pathCorners[3] = this.makeCorner( dist1+margin, margin, -1, 1, -1, -1 );
            }//dist2 > dist1
            else {
                //--- dist1 biggest, portrait

                //mainPanel
                this.pathCore = new Path();
                this.pathCore.setFillType(Path.FillType.EVEN_ODD);

                // Landscape construction with dist1 and dist2 exchanged.
                this.pathCore.moveTo(this.drawFactor*margin, this.headerSize+this.drawFactor*(dist2+margin));
                this.pathCore.lineTo(this.drawFactor*(dist1+margin), this.headerSize+this.drawFactor*(dist1+dist2+margin));
                this.pathCore.lineTo(this.drawFactor*(dist1+dist2+margin), this.headerSize+this.drawFactor*(dist1+margin) );
                this.pathCore.lineTo(this.drawFactor*(dist2+margin), this.headerSize+this.drawFactor*(margin));
                this.pathCore.lineTo(this.drawFactor*margin, this.headerSize+this.drawFactor*(dist2+margin));
                this.pathCore.close();

                //four cut corners
                this.pathCorners = new Path[4];
                this.pathCorners[0] = this.makeCorner( margin, margin+dist2, -1, -1, -1, 1 );
                this.pathCorners[1] = this.makeCorner( dist1+margin, dist1+dist2+margin, -1, 1, 1, 1 );
                this.pathCorners[2] = this.makeCorner( dist1+dist2+margin, dist1+margin, 1, 1, -1, 1 );
                this.pathCorners[3] = this.makeCorner( dist2+margin, margin, -1, 1, -1, -1 );
            }
        }

        // Requests a redraw so onDraw paints the new paths and texts.
        this.invalidate();
    }


    // triangle at the given origin, with its two other points one margin away in the given directions
    private Path makeCorner( float originX, float originY, float directionX1, float directionX2, float directionY1, float directionY2 ) {
        // Reads the margin, drawFactor and headerSize fields rather than parameters, so setValues
        // must update all three before building corners; each triangle has legs one margin long
        // along both axes.
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);

             // The first point is offset by (directionX1, directionY1) and the third by
             // (directionX2, directionY2). Each offset is multiplied by margin.
             p.moveTo(this.drawFactor*( originX+directionX1*this.margin), headerSize+this.drawFactor*( originY+directionY1*this.margin));
             p.lineTo(this.drawFactor*originX, headerSize+this.drawFactor*originY);
             p.lineTo(this.drawFactor*(originX+directionX2*this.margin), headerSize+this.drawFactor*(originY+directionY2*this.margin));
             p.close();

        return p;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Offsets from the top of a header line: text baseline at one half and bracket line at
        // three quarters, in integer arithmetic because headerLineHeight is an int (a 64 px line
        // gives 32 and 48).
        float textCenterDiff = this.headerLineHeight/2;
        float textCenterDiff2 = this.headerLineHeight*2/3;
        float textCenterDiff4 = 3*this.headerLineHeight/4;

        float h = this.getHeight();

        // Anti-aliasing is off for the no-preview text and is turned on only in the data branch.
        this.paint.setAntiAlias(false);

        // Same no-data test as in setValues; the no-preview text has its baseline at half a header
        // line and uses whatever text size the paint has at that moment.
        if( this.dist1 == 0 || this.dist2 == 0 || (this.dist3 == 0 && this.boxMode) ) {

            this.paint.setColor(this.colorDimensions);
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawText(this.noPreviewText, 0, this.headerLineHeight/2, this.paint);

        } else {

            this.paint.setColor(this.colorDimensions);
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.paint.setAntiAlias(true);

            // dY walks down the header one line at a time; dX indents the captions by a fiftieth
            // of usedWidth (11 px for 590), computed with integer division.
            float dY = 0, dX = this.usedWidth/50;

// Draw the header lines

            float tempLine = this.paint.getStrokeWidth();
            // The paint's stroke width was saved in tempLine so the text goes back to it after
            // each thick bracket.
            this.paint.setStrokeWidth(resultsStrokeWidth);

            // draw the headers paperSize
            canvas.drawLine(0, dY+textCenterDiff4, this.usedWidth-1, dY+textCenterDiff4, this.paint);
            // The paper-size bracket spans the full width because it stands for the whole paper: a
            // horizontal line at three quarters of the line height, with ticks down to one pixel
            // above the line's end.
            canvas.drawLine(0, dY+textCenterDiff4, 0, dY+this.headerLineHeight-1, this.paint);
            canvas.drawLine(this.usedWidth-1, dY+textCenterDiff4, this.usedWidth-1, dY+this.headerLineHeight-1, this.paint);

            this.paint.setStrokeWidth(tempLine);
            // The text size switches to dimensionTextSize here and stays that way for later draws.
            this.paint.setTextSize(this.dimensionTextSize);
            canvas.drawText(this.paperSizeHeaderText, dX, dY+textCenterDiff, this.paint);
            dY += this.headerLineHeight;


            // draw the header punchpoint 1
            int xD = (int)(punchPoint1*this.drawFactor), yD = (int)(dY+textCenterDiff4);
            // This bracket ends at punchPoint1 scaled to pixels, the same x as the top outer
            // vertex in the drawing, and its ticks stop two pixels short of the line's end.
            this.paint.setStrokeWidth(resultsStrokeWidth);

            canvas.drawLine(0, yD, xD, yD, this.paint);
            canvas.drawLine(0, yD, 0, dY+this.headerLineHeight-2, this.paint);
            canvas.drawLine(xD, yD, xD, dY+this.headerLineHeight-2, this.paint);

            this.paint.setStrokeWidth(tempLine);
            canvas.drawText(this.punchPoint1HeaderText, dX, dY+textCenterDiff, this.paint);
            dY += this.headerLineHeight;


            // Box mode adds a third header line for the second punch point; setValues already
            // reserved room for it in headerSize.
            if(this.boxMode) {
                // draw the header punchpoint 2
                 xD = (int)(punchPoint2*this.drawFactor);
                 yD = (int)(dY+textCenterDiff4);

                this.paint.setStrokeWidth(resultsStrokeWidth);

                canvas.drawLine(0, yD, xD, yD, this.paint);
                canvas.drawLine(0, yD, 0, dY+this.headerLineHeight-2, this.paint);
                canvas.drawLine(xD, yD, xD, dY+this.headerLineHeight-2, this.paint);

                this.paint.setStrokeWidth(tempLine);
                canvas.drawText(this.punchPoint2HeaderText, dX, dY+textCenterDiff, this.paint);
            }


// Draw border + header split

            this.paint.setColor(this.colorBorder);
            this.paint.setStrokeWidth(this.borderStrokeWidth);

            // --- header separator
            canvas.drawLine(0, this.headerSize, this.usedWidth-1, this.headerSize, this.paint);

            // --- the rest of this rectangle continues where the header separator ended
            // bottom, left and right border

            dY = this.headerSize;
            dX = this.usedWidth-1;
            float dY2 = h-1, dX2 = this.usedWidth-1;
            // The frame starts at the header separator, uses usedWidth-1 as its right edge, and
            // ends at the view's actual height, so it follows whatever height layout assigned.
            canvas.drawLine(0, dY2, dX2, dY2, this.paint);
            canvas.drawLine(0, dY, 0, dY2, this.paint);
            canvas.drawLine(dX, dY, dX, dY2, this.paint);

            // Restores the saved stroke width before filling shapes.
            this.paint.setStrokeWidth(tempLine);

            // Core fill first, then the flaps in their own colour over it; both orientation
            // branches paint the same way because the paths already hold the orientation.
            if( this.boxMode ) {

// Draw the flaps for the box mode
                if( dist2 > dist1 ) {
                    // --- dist2 is the biggest, landscape

                    this.paint.setColor(this.generalFillColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.pathCore, this.paint);

                    this.paint.setColor(this.boxFlapFillColor);
                    canvas.drawPath(this.pathFlap1, this.paint);
                    canvas.drawPath(this.pathFlap2, this.paint);
                    canvas.drawPath(this.pathFlap3, this.paint);
                    canvas.drawPath(this.pathFlap4, this.paint);

                }
                else {
                    // --- dist1 is the biggest, portrait

                    this.paint.setColor(this.generalFillColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.pathCore, this.paint);

                    this.paint.setColor(this.boxFlapFillColor);
                    canvas.drawPath(this.pathFlap1, this.paint);
                    canvas.drawPath(this.pathFlap2, this.paint);
                    canvas.drawPath(this.pathFlap3, this.paint);
                    canvas.drawPath(this.pathFlap4, this.paint);
                }
            }
            else {
// Draw the core for envelop mode
                if( dist2 > dist1 ) {
                    //--- dist2 is biggest, landscape

                    this.paint.setColor(this.generalFillColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.pathCore, this.paint);

                }
                else {
                    //--- dist1 biggest, portrait

                    this.paint.setColor(this.generalFillColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.pathCore, this.paint);
                }
             }

             //shared drawing
             this.paint.setColor(this.colorCutCorner);
             // Corner triangles are drawn last, filled and stroked, so they sit on top of the core
             // and flaps.
             this.paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // pathCorners holds four or eight entries, depending on the mode given to the last
            // setValues call; all are drawn.
            for( Path p : this.pathCorners )
                canvas.drawPath( p, this.paint);

        }
    }

}
