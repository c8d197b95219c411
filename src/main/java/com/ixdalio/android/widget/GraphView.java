package com.ixdalio.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A simple graph inside android. <br>
 * A graph consists of a title with an optional image, the labels of the data sets,
 * and below them the area where the data is drawn.<br>
 * The plot is made of a set of {@link DataSet}. Each set of data has a list
 * of float values belonging to it, as well as a label, a unit and a color. The data is
 * supposed to be distributed equally.
 * 
 */
public class GraphView extends View {

    private final static String TAG = "IDMOBILE";
    private final static boolean LOG = false;


    /*
     * Layout parameters :
     * 
     * marginTitleFactor, set in setMarginFactorTitle() - default 2f
     * marginLabelsFactor, set in setMarginFactorLabels() - default 1.5f
     * sizeTextTitle, set in setSizeTextTitle() - default 30
     * sizeTextLabels, set in setSizeTextLabels() - default 20
     * ratioWidthHeightPlot - default 0.5
     * 
     * The graph is composed of a PlotGraph for the plot function, with a
     * ScaleYUI on its left and a ScaleXUI at its bottom. It has a
     * HeaderGraph at its top.
     */

    public class PlotGraph {

        private Paint paintGraph;
        private Paint paintGrid;
        private int width = 0;
        private int height = 0;
        private boolean plotBar = true;
        
        private float widthBetweenPoints;
        
        public PlotGraph() {
            super();
            paintGraph = new Paint();
            paintGrid = new Paint();
            
            paintGrid.setStyle(Paint.Style.FILL);
            paintGrid.setStrokeWidth(GraphView.relativeDensity * 1);
            paintGrid.setColor(Color.BLACK);

        }

        public void setWidthAndHeight(int w, int h) {
            width = w;
            height = h;
            
            // Integer division: w / 24 truncates before the density term is subtracted. For w =
            // 500 and density 2, 500 / 24 = 20, minus 4 gives 16 pixels shared by all bars of one
            // x slot.
            widthBetweenPoints = w / 24 - 2 * GraphView.relativeDensity;
        }

        public void drawAtLocation(int x, int y, Canvas canvas) {

            // drawing horizontal line
            for (float yScale = scaleY.minimalScaleValue; yScale <= scaleY.maximalScaleValue; yScale += scaleY.stepScale) {

                // Maps a scale value to a pixel row. The minimal value sits on the bottom edge (y
                // + height), the maximal value sits scaleOffsetEnd below the top. Example: height
                // 200, offset 10, range 0..100, value 50 gives y + 200 - 95.
                float yCoordinate = y + height - (float) ((height - scaleY.scaleOffsetEnd) * (yScale - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                // Spacing of the four thin sub-lines between two major grid lines, one fifth of a
                // major step. With usable height 190, step 20 and range 100, a step is 38 px and a
                // hint step is 7.6 px.
                float hintStep = (float) (height - scaleY.scaleOffsetEnd) * scaleY.stepScale / (scaleY.maximalScaleValue - scaleY.minimalScaleValue) / 5f;

                canvas.drawLine(x, yCoordinate, x + width, yCoordinate, paintGrid);

                // if not at the bottom, then draw the thinest lines
                if (yScale != scaleY.minimalScaleValue) {
                    canvas.drawLine(x, yCoordinate + hintStep, x + width, yCoordinate + hintStep, paintThinestGrey);
                    canvas.drawLine(x, yCoordinate + 2 * hintStep, x + width, yCoordinate + 2 * hintStep, paintThinestGrey);
                    canvas.drawLine(x, yCoordinate + 3 * hintStep, x + width, yCoordinate + 3 * hintStep, paintThinestGrey);
                    canvas.drawLine(x, yCoordinate + 4 * hintStep, x + width, yCoordinate + 4 * hintStep, paintThinestGrey);
                }
            }

            // closing rectangle // ||| on right
            canvas.drawLine(x + width, y + height, x + width, y + (float) scaleY.scaleOffsetEnd, paintGrid);

                 
            if (dataSets != null && dataSets.size() > 0) {
                if (plotBar) {
                    // All data sets share one x slot, so each bar gets an equal fraction of
                    // widthBetweenPoints. For example, 16 px with 2 sets gives 8 px bars. The BUTT
                    // cap keeps the bar length equal to the value distance.
                    float barWidth = widthBetweenPoints / dataSets.size();
                    paintGraph.setStrokeWidth(barWidth);
                    paintGraph.setStrokeCap(Paint.Cap.BUTT);
                    for (int numberDataSet = 0; numberDataSet < dataSets.size(); numberDataSet++) { 
                        // the gradient is DYNAMIC according to the y and height
                        // value                     
                        paintGraph.setShader(getDynamicGradient(dataSets.get(numberDataSet).color,height, y));
                        
                        // for zero value :
                        float yZero = (float) ((height - scaleY.scaleOffsetEnd) * (0f - scaleY.minimalScaleValue) 
                                / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                        
                        // Only the first lastPointDrawn points are drawn. This count grows by one
                        // per frame and produces the appearing animation.
                        for (int points = 0; points < Math.min(lastPointDrawn, dataSets.get(numberDataSet).points.size()); points++) {
                            // Integer point index mapped onto the x span between the two scale
                            // offsets. It uses the same formula as the x-axis ticks so that bars
                            // line up with the labels.
                            float xBar = x + scaleX.scaleOffsetStart + (width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart)
                                    * (points - scaleX.mininmalScaleValue) / (scaleX.maximalScaleValue - scaleX.mininmalScaleValue) ;
                            float yBar = (float) ((height - scaleY.scaleOffsetEnd) * (dataSets.get(numberDataSet).points.get(points) - scaleY.minimalScaleValue)
                                    / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                            
                            // the pilers are centered for each time
                            xBar  += -dataSets.size() * barWidth / 2f + (numberDataSet + 0.5f) * barWidth;

                            canvas.drawLine(xBar, y + height - yZero, xBar,  y + height - yBar, paintGraph);
                        }
                    }
                } else {
                    paintGraph.setStrokeWidth(5f);
                    paintGraph.setStrokeCap(Paint.Cap.ROUND);
                    paintGraph.setFlags(Paint.ANTI_ALIAS_FLAG);

                    for (DataSet variableSet : dataSets) {
                        // no dynamical gradient
                        paintGraph.setShader(null);
                        paintGraph.setColor(variableSet.color);
                        // Starts at 1 because each segment joins point i-1 to point i. A set with
                        // a single point draws nothing in line mode.
                        for (int points = 1; points < lastPointDrawn; points++) {                            
                            if (points >= variableSet.points.size()) {
                                break;
                            }
                            // Unlike the bar mode, this uses int arithmetic, so the x positions
                            // are truncated to whole pixels.
                            int xIn = x + scaleX.scaleOffsetStart + (width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart) 
                                    * (points - 1 - scaleX.mininmalScaleValue) / (scaleX.maximalScaleValue - scaleX.mininmalScaleValue) ;
                            int yIn = (int) ((height - scaleY.scaleOffsetEnd) * (variableSet.points.get(points - 1) - scaleY.minimalScaleValue) 
                                    / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                            int xOut = x + scaleX.scaleOffsetStart + (width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart) 
                                    * (points - scaleX.mininmalScaleValue) / (scaleX.maximalScaleValue - scaleX.mininmalScaleValue) ;
                            int yOut = (int) ((height - scaleY.scaleOffsetEnd) * (variableSet.points.get(points) - scaleY.minimalScaleValue) 
                                    / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                            canvas.drawLine(xIn, y + height - yIn, xOut, y + height - yOut, paintGraph);
                        }
                    }
                }
                                
                // increasing the number of points if possible (about 24 frames per
                // second)
                if (lastPointDrawn < dataSets.get(0).points.size()) {
                    lastPointDrawn++;
                    // Redraws roughly every 1000 / 24 = 41 ms on the main looper until every point
                    // has been drawn. Each onDraw schedules at most one new frame.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Rechecked at run time because the data may have been cleared or
                            // replaced after the frame was posted.
                            if (dataSets != null && !dataSets.isEmpty()
                                    && lastPointDrawn <= dataSets.get(0).points.size()) {
                                GraphView.this.postInvalidate();
                            }
                        }
                    }, 1000 / 24); // about 24 FPS
                }
            }

            // horizontal line
            canvas.drawLine(x, y + height, x + width, y + height, paintGrid);
            // this is the y-axes line
            canvas.drawLine(x, y + height, x, y + (float) scaleY.scaleOffsetEnd, paintGrid);
        }
        
        private Shader getDynamicGradient(int colorMax, int maxHeight, int yOrigin) {            
            // Lightens each channel toward white by the formula (c + 4*255) / 5. For example, a
            // red of 0 gives 204, and 255 stays 255. Alpha is kept.
            int colorMin = Color.argb( Color.alpha(colorMax), 
                    (Color.red(colorMax) + 1020) / 5,
                    (Color.green(colorMax) + 1020) / 5,
                    (Color.blue(colorMax) + 1020) / 5);
            // The gradient spans the plot height in absolute canvas coordinates. Each bar
            // therefore shows the part of the gradient that matches its height, from light at the
            // top to the full color at the bottom.
            Shader gradient = new LinearGradient(0f, yOrigin, 0f, yOrigin + maxHeight, colorMin, colorMax, Shader.TileMode.MIRROR);
            return gradient;
        }
    }

    /*
     * this part draws the scale on y
     */
    public class ScaleYUI {

        // y - axes
        public int width = 0;
        private int height = 0;
        private int scaleOffsetEnd;
        private float minimalScaleValue; // value of min in y
        private float maximalScaleValue; // value of max in y
        private float stepScale; // one number of the scale
        private boolean dynamicalScale = true;
        private float maximalStaticValue; // used for static scale
        private float minimalStaticValue; // used for static scale
        private Rect boundsLabelsY;
        private Paint paintLabelsY;

        public ScaleYUI() {
            minimalScaleValue = 0f;
            maximalScaleValue = 1f;
            stepScale = 1f;
            boundsLabelsY = new Rect();
            paintLabelsY = new Paint();
            paintLabelsY.setTextAlign(Paint.Align.RIGHT);
            paintLabelsY.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        /*
         * This method updates the scale on the Y. If the dynamicScale is true, it uses dynamical equation
         * to find the step between each value of the scale. If it is not, then it uses a static value.
         */
        public void updateScale() {
            // With the dynamic scale and no data set loaded, the previous scale is kept unchanged.
            if (dynamicalScale && dataSets != null) {
                // The step starts at 5 and doubles (5, 10, 20, 40...) until it covers a fifth of
                // the range. The result is at most about 5 to 10 major lines. For example, a range
                // of 0..230 gives 46, so the step is 80 and the axis runs 0..240.
                float scaleAmplitude = (maximalDynamicalValue - minimumDynamicalValue) / 5f;
                stepScale = 5f;
                while (scaleAmplitude > stepScale) {
                    stepScale *= 2f;
                }
                // Bounds are rounded outward to whole steps, so the data always fits inside the
                // scale. When min equals max, the range is zero and the mapping divides by zero.
                minimalScaleValue = (float) (Math.floor(minimumDynamicalValue / stepScale) * stepScale);
                maximalScaleValue = (float) (Math.ceil(maximalDynamicalValue / stepScale) * stepScale);
            } else if (!dynamicalScale) {
                float scaleAmplitude = (maximalStaticValue  - minimalStaticValue) / 5f;
                stepScale = 5f;
                while (scaleAmplitude > stepScale) {
                    stepScale *= 2f;
                }
                minimalScaleValue = (float) (Math.floor(minimalStaticValue  / stepScale) * stepScale);
                maximalScaleValue = (float) (Math.ceil(maximalStaticValue  / stepScale) * stepScale);
            }
        }

        public void setWidthAndHeight(int w, int h) {
            width = w;
            height = h;

            // updating the scale
            updateScale();

            // height of text, for lazy offset between top of scaleY and end of
            // scaleX
            scaleOffsetEnd = boundsLabelsY.height() / 2;           
        }

        public void drawAtLocation(int x, int y, Canvas canvas) {
            paintColor.setColor(Color.GREEN);
            Rect boundsText = new Rect();
            // Measuring "_" gives a small right margin. Labels are right-aligned, so they end just
            // short of the plot's y axis.
            paintColor.getTextBounds("_", 0, 1, boundsText);
            
            // drawing each text
            for (float yScale = minimalScaleValue; yScale <= maximalScaleValue; yScale += stepScale) {
                // Labels are truncated to int, so fractional steps would show repeated numbers.
                // Steps are always multiples of 5 here, though.
                String s = Integer.toString((int)yScale);
                float xCoordinate = x + width - boundsText.width();
                // the drawing begins at baseline
                float yCoordinate = y + height + boundsLabelsY.height() / 2;
                float normalizedScale = (yScale - minimalScaleValue);
                float yOffset = normalizedScale * (height - scaleOffsetEnd) / (maximalScaleValue - minimalScaleValue);
                yCoordinate -= yOffset;
                canvas.drawText(s, xCoordinate, yCoordinate, paintLabelsY);
            }
        }
    }

    /*
     * This part draws the scale on X, below the plot area.
     * It is characterized by width, height and labels on axis x
     * (static)
     */
    public class ScaleXUI {
        // x
        private int scaleOffsetStart;
        private int scaleOffsetEnd;
        private float widthLabel;
        private float lengthLabel;
        private float angleLabels;
        public int height = 0;
        private int width = 0;
        public ScaleXUI() {

            // The x axis has 24 slots (0..23), one per point, and there are 12 labels. Label i
            // sits at index 2*i.
            maximalScaleValue = 23;
            mininmalScaleValue = 0;
            labelsX = new String[]{"01:00","03:00","05:00","07:00","09:00","11:00","13:00","15:00","17:00","19:00","21:00","23:00"};
            angleLabels = (float) (Math.PI / 4f);
            boundLabels = new Rect();

            // can draw rotated thanks to this paint
            paintLine = new Paint();
            paintLine.setStyle(Paint.Style.STROKE);
            paintLine.setColor(Color.GRAY);
            paintLine.setStrokeWidth(GraphView.relativeDensity *  2);
            paintLine.setTextAlign(Paint.Align.LEFT);
            paintLine.setStrokeCap(Paint.Cap.BUTT);

            paintLabels = new Paint();
            paintLabels.setStyle(Paint.Style.FILL);
            paintLabels.setStrokeWidth(GraphView.relativeDensity);
            paintLabels.setColor(Color.BLACK);
            paintLabels.setTextAlign(Paint.Align.LEFT);
            paintLabels.setStrokeJoin(Paint.Join.ROUND);
            paintLabels.setStrokeCap(Paint.Cap.ROUND);
            paintLabels.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        private String[] labelsX;
        private int maximalScaleValue;
        private int mininmalScaleValue; // value of min in x
        private Rect boundLabels;
        private Paint paintLine;
        private Paint paintLabels; 

        public void setWidthAndHeight(int w, int h) {
            width = w;
            height = h;

            Rect bounds = new Rect();
            paintLabels.getTextBounds(LENGTH_PATTERN_SCALE_X, 0, LENGTH_PATTERN_SCALE_X.length(), bounds);
            lengthLabel = bounds.width();
            // Splits the width into labelsX.length + 1 cells, here 13. Half a cell is left at each
            // end, so the outermost points and labels are not on the border.
            widthLabel = (float) w / (float) (labelsX.length + 1); 
            scaleOffsetStart = (int) widthLabel / 2;
            scaleOffsetEnd   = (int) widthLabel / 2;

        }

        public void drawAtLocation(int x, int y, Canvas canvas) {

            // drawing labels and tick
            // each text begins at baseline
            for (int i = 0; i < labelsX.length; i++) {
                Path path = new Path();

                float xCoordinate = x + scaleOffsetStart 
                        + (width - scaleOffsetEnd - scaleOffsetStart) * (2 * i - mininmalScaleValue) / (maximalScaleValue - mininmalScaleValue) ;
                // Each label starts a quarter of the scale height below the axis, at the end of
                // its tick.
                float yCoordinate = y + height / 4;

                path.moveTo(xCoordinate, yCoordinate);
                // The text path is a line at angleLabels, 1.1 times the pattern length. This keeps
                // a rotated "00:00" label from being truncated.
                path.lineTo(xCoordinate + (float) (lengthLabel * 1.1f * Math.cos(angleLabels)), 
                        yCoordinate + (float) (lengthLabel * 1.1f * Math.sin(angleLabels)));

                // The tick starts half a thin-line width below the axis so it does not overdraw
                // the axis line.
                canvas.drawLine(xCoordinate, y + paintThinestGrey.getStrokeWidth() / 2f, xCoordinate, yCoordinate, paintLine);
                canvas.drawPath(path, paintLine);
                canvas.drawTextOnPath(labelsX[i], path, 0, 0, paintLabels);
            }
        }
    }

    // handler and timers
    private Handler handler;

    // data related
    private ArrayList<DataSet> dataSets; // the Data to be drawn
    private String titleGraph;

    private int resourceIdImageTitle;

    // maximum values
    private float maximalDynamicalValue = 100f;
    private float minimumDynamicalValue = 0f;

    // useful constants and paints
    private final float defaultWidthIfNotSpecifiedInDP = 300; // in dp
    private static float relativeDensity;
    private static final String PATTERN_SCALE_X = "_00:00_";
    private static final String LENGTH_PATTERN_SCALE_X = "00:00";
    private static final String PATTERN_SCALE_Y = "_000_";
    /**
     * Starts at 1, not 0. The first bar frame draws point 0, and lines need two points. It is
     * reset when new data is set, so each data set animates from the start.
     */
    private int lastPointDrawn = 1; // used for the sequence of drawn points
    /**
     * These flags skip the request on the first change after a layout or draw pass. Only a second
     * change before the next pass triggers a new request.
     */
    private boolean mustRedrawLayout = false; // true when a later change must request a new layout
    private boolean mustRedrawView = false; // true when a later change must invalidate the view
    // more parameters (modifiable)
    // Taille du texte des titres
    private int sizeTextTitle = 30;
    // Taille du texte des labels
    private int sizeTextLabels = 20;
    // Taille du texte des axes de l'échelle
    private int sizeTextScale = 15;  
    // factor is a multiplication, for the top margin
    private float marginTitleFactor = 2f;
    // factor is a multiplication, for the margin between each label
    private float marginLabelsFactor  = 1.5f;  
    // ratio of minimal width to height for plot
    private float ratioWidthHeightPlot = 0.5f;   

    private Paint paintColor;
    private Paint paintThinestGrey;

    /* 
     * There are three different UI : at the top, the title (a bitmap) and labels
     * All bitmap are managed there  
     */      
    public class HeaderGraph{

        // for drawing the header
        private Bitmap bitmap;
        private Rect textBoundsTitle;
        private Rect textBoundsLabels;
        private Paint paintTitle;
        private Paint paintLabels;
        // for measuring the txt         
        private int heightTitle;
        private int heightLabel;

        // drawing parameters
        // This dimension is the complete header
        private int width = 0;
        private int height = 0;
        //---------------------------------------------- header
        public HeaderGraph() {
            textBoundsTitle = new Rect();
            textBoundsLabels = new Rect();
            paintTitle = new Paint();
            paintTitle.setStyle(Paint.Style.STROKE);
            paintTitle.setTextSize(GraphView.relativeDensity * 20f);
            paintTitle.setStrokeWidth(1);
            paintTitle.setStyle(Paint.Style.FILL);
            paintTitle.setTextAlign(Paint.Align.CENTER);
            paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);

            paintLabels = new Paint(paintTitle);
            paintLabels.setTextAlign(Paint.Align.LEFT);
            paintLabels.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        public void setWidthAndHeight(int w, int h) {
            width = w;
            height = h;

            // if an image resource is set, then load the picture
            if (resourceIdImageTitle > 0) {
                // Loaded only when the size changes, so a new image id takes effect after the next
                // setupSizes. Ids of 0 or below mean no image.
                bitmap = getBitmap(resourceIdImageTitle, GraphView.this.getContext().getTheme());
            }
        }
        private Bitmap getBitmap(int res) {
            // The cast assumes the resource is a bitmap drawable. A vector or shape resource would
            // throw ClassCastException.
            return ((BitmapDrawable)GraphView.this.getContext().getResources().getDrawable(res)).getBitmap(); 
        }
        private Bitmap getBitmap(int res, Resources.Theme theme) {
            return ((BitmapDrawable)GraphView.this.getContext().getResources().getDrawable(res, theme)).getBitmap();
        }
        
        /*
         * the position is relative to the top left of the view
         */
        public void drawAtLocation(int x, int y, Canvas canvas) {
            // Draws the title centered in its row. The baseline is offset so the text bounds are
            // vertically centered within heightTitle.
            canvas.drawText(titleGraph, x + width / 2, y + heightTitle - textBoundsTitle.bottom 
                    - (heightTitle - textBoundsTitle.height()) / 2, paintTitle);   

            if (bitmap != null) {
                int sizeBitmapH = textBoundsTitle.height();
                // Scales the image to the title text height, keeping its aspect ratio.
                int sizeBitmapW = bitmap.getWidth() * sizeBitmapH / bitmap.getHeight();
                // Places the image to the left of the centered title, with a gap of a quarter of
                // the text height.
                int x_pivot = x + width / 2 - textBoundsTitle.width() / 2 - textBoundsTitle.height() / 4;
                int y_pivot = y + heightTitle - (heightTitle - textBoundsTitle.height()) / 2;
                Rect bitmapSquare = new Rect(x_pivot - sizeBitmapW, y_pivot - sizeBitmapH, x_pivot, y_pivot);
                canvas.drawBitmap(bitmap, null, bitmapSquare, null);
            }

            if (dataSets != null) {
                for (int i = 0; i < dataSets.size(); i++) {
                    String label = dataSets.get(i).label + " ["+dataSets.get(i).units+"]";

                    // Labels are stacked upward from the bottom of the header, so set i sits on
                    // row i counted from the bottom. Each label is drawn after a color swatch two
                    // text heights wide.
                    canvas.drawText(label, x + scaleY.width + textBoundsLabels.height() * 2, y + height
                            - heightLabel * (i+0.5f) - textBoundsLabels.bottom + textBoundsLabels.height() / 2f, paintLabels);

                    paintColor.setColor(dataSets.get(i).color);
                    int xFill = x + scaleY.width + (int) (textBoundsLabels.height() * 3f / 2f);
                    int yFill = (int) (y + height - heightLabel * (i + 0.5f) + textBoundsLabels.height() / 2f);
                    // The swatch is a square of one text height, ending half a text height before
                    // the label.
                    Rect rect = new Rect(xFill - textBoundsLabels.height(), yFill - textBoundsLabels.height(), 
                            xFill, yFill);
                    canvas.drawRect(rect, paintColor);
                }
            }
        }
    }
    
    
    // object composing the graph
    private HeaderGraph headerGraph;
    private ScaleYUI scaleY;
    private ScaleXUI scaleX;
    private PlotGraph plotGraph;
    
    /*
     * called by any initializing function
     */
    private void init() {
        // general
        relativeDensity = getResources().getDisplayMetrics().density;
        // The main looper is used so that redraw callbacks run on the UI thread, whatever thread
        // built the view.
        handler = new Handler(Looper.getMainLooper());

        // creating 3 UI elements
        headerGraph = new HeaderGraph();
        scaleY = new ScaleYUI();
        scaleX = new ScaleXUI();
        plotGraph = new PlotGraph();
        
        // only once paints, the rest are modified
        paintColor = new Paint();
        paintColor.setStyle(Paint.Style.FILL);

        paintThinestGrey = new Paint();
        paintThinestGrey.setColor(Color.BLACK);
        paintThinestGrey.setStrokeWidth(1f);
    };

    /*
     * Clear actuals data, change some attributes. Does not draw until data are specified.
     * Then, the data has to be reset by calling one of setData
     */
    public void clear() {
        // nullify the data
        dataSets = null;
        titleGraph = " ";
        resourceIdImageTitle = 0;
        // The plot mode is reset to lines here, while the field's own default is bars.
        scaleY.dynamicalScale = true;
        plotGraph.plotBar = false;
    }
    // ##################################################
    //
    // The next setData functions change the data that the GraphView is showing
    //
    // ##################################################
    public GraphView(Context context) {
        super(context);
        titleGraph = "Title";
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleGraph = "Title";
        init();
    }
    public void setData(Iterator<DataSet> valuesSet, String newTitle, int fontSize, int imageUri) throws NegativeValueException {
        // setSizeTextTitle is applied before the data so that the next layout measures the title
        // at the new size.
        setSizeTextTitle(fontSize);
        setData(valuesSet, newTitle, imageUri);
    }
    public void setData(Iterator<DataSet> valuesSet, String newTitle, int imageUri) {
        setTitle(newTitle);
        setImageResource(imageUri);
        setDataSets(valuesSet);
    }
    public void setData(Iterator<DataSet> valuesSet, int stringResourceId, int imageUri) {
        setData(valuesSet, getResources().getString(stringResourceId), imageUri);
    }
    public void setData(Iterator<DataSet> valuesSet, int stringResourceId, int fontSize, int imageUri) throws NegativeValueException {
        setData(valuesSet, getResources().getString(stringResourceId), fontSize, imageUri);
    }
    public void setData(Iterator<DataSet> valuesSet, int stringResourceId, int imageUri, boolean plotBar) {
        setBarPlot(plotBar);
        setData(valuesSet, getResources().getString(stringResourceId), imageUri);
    }
    public void setData(Iterator<DataSet> valuesSet, int stringResourceId, int fontSize, int imageUri, boolean plotBar) throws NegativeValueException {
        setBarPlot(plotBar);
        setData(valuesSet, getResources().getString(stringResourceId), fontSize, imageUri);
    }

    // ##################################################
    //
    // The next functions modify some attributes of the graphView, but DON'T set values
    //
    // ##################################################
    /**
     * Set the angle of labels on X-axis, given in radians. Defaults to PI/4.
     * 
     * @param a angle measured in radian
     */
    public void setAngleLabelsScaleX(float a) {
        // angle in radients
        scaleX.angleLabels = a;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    public static class BelowOneValueException extends Exception {
        public BelowOneValueException() {
            super("Invalid value, can't be lower than 1f");
        }
    }

    /**
     * Set the factor applied to the title text height to get the height of the title row,
     * defaults to 2f. Must be >= 1f
     * 
     * @param factor the margin factor
     * @throws BelowOneValueException if factor is lower than 1f
     */
    public void setMarginFactorTitle(float factor) throws BelowOneValueException {
        if (factor< 1.0f) {
            throw new BelowOneValueException();
        }
        marginTitleFactor = factor;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    /**
     * Set the factor applied to the label text height to get the height of each label row,
     * defaults to 1.5f. Must be >= 1f.
     * 
     * @param factor the margin factor for labels
     * @throws BelowOneValueException if factor is lower than 1f
     */
    public void setMarginFactorLabels(float factor) throws BelowOneValueException {
        if (factor< 1.0f) {
            throw new BelowOneValueException();
        }
        marginLabelsFactor = factor;
        requestLayout();
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }


    /**
     * Set the size of text of the title
     * 
     * @param size the text size - defaults to 30
     */
    public void setSizeTextTitle(int size) {
        sizeTextTitle = size ;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    /**
     * Set the size of text of the labels
     * 
     * @param size the text size - defaults to 20
     */
    public void setSizeTextLabels(int size) {
        sizeTextLabels = size  ;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    /**
     * Set the size of text of scale elements
     * 
     * @param widthTextScale the text size - defaults to 15
     */
    public void setSizeTextScale(int widthTextScale) {
        sizeTextScale = widthTextScale ;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    /*
     * set the values and data :
     * update the dataSets and the residual attributes
     */
    public void setDataSets(Iterator<DataSet> dataSets) {
        // A null iterator leaves an empty list, not null. The plot then draws only the grid, and
        // the header has no label rows.
        this.dataSets = new ArrayList<DataSet>(0);
        lastPointDrawn = 1;
        // data is set
        if (dataSets != null) {           
            this.dataSets = new ArrayList<DataSet>(0);
            while(dataSets.hasNext()) {
                this.dataSets.add(dataSets.next());
            }

            // initial max and min : 0
            minimumDynamicalValue = 0f;
            maximalDynamicalValue = 0f;
            // searching for the maximum
            for (DataSet variableSet : this.dataSets) {
                // Every point of every set is scanned, including points beyond the first set's
                // length that are never drawn.
                for (int points = 0; points < variableSet.points.size(); points++) {
                    float value = variableSet.points.get(points);
                    minimumDynamicalValue = (minimumDynamicalValue > value ? value : minimumDynamicalValue);
                    maximalDynamicalValue = (maximalDynamicalValue < value ? value : maximalDynamicalValue);
                }
            }
        }

        // OnLayout won't be called, because the size of view is the same
        // forcing it to update
        if (getWidth() > 0 && getHeight() > 0) {
            // The padding is subtracted as in onSizeChanged, so the elements fit the content area.
            setupSizes(getWidth() - (getPaddingLeft() + getPaddingRight()), getHeight() - (getPaddingBottom() + getPaddingTop()));
        }

        postInvalidate();
        mustRedrawView = true;
    }

    /**
     * Change the title
     * 
     * @param titleGraph new title for the view
     */
    public void setTitle(String titleGraph) {
        if (titleGraph != null) {
            this.titleGraph = titleGraph;    
        } else {
            this.titleGraph = " ";
        }
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * Change the image
     * 
     * @param id resource id of the new image for the view
     */
    public void setImageResource(int id) {
        resourceIdImageTitle = id;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * Set the scale to dynamic scale, where the y axis range is between the minimal value 
     * and the maximal value in the set of data. Defaults to true.
     */
    public void setDynamicalScale() {
        scaleY.dynamicalScale = true;
        scaleY.updateScale();
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * Set the scale to static scale, where the y axis range is between the minimal and 
     * maximal value. This method sets the static values of min and max.
     */
    public void setAbsoluteScale(float min, float max) {
        scaleY.dynamicalScale = false;
        scaleY.minimalStaticValue = min;
        scaleY.maximalStaticValue = max;
        scaleY.updateScale();
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * Set the kind of plot to plot or bar. A plot can have multiple curves to display.
     * 
     * defaults to true - bar.
     */
    public void setBarPlot(boolean plotBar) {
        plotGraph.plotBar = plotBar;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }
    
    /**
     * An object that contains the values of the data to be plotted.
     * 
     * This is immutable.
     * 
     */    
    public static class DataSet {
        private  ArrayList<Float> points;
        private  String label;
        private  String units;   
        private  int color;

        public DataSet(Iterator<Float> values, String label, String units, int color) {
            this.label = label;
            this.units = units;
            this.color = color;

            // initialisation of points
            this.points = new ArrayList<Float>(0);

            // adding each point 
            while(values.hasNext()) {
                this.points.add(values.next());
            }
        }
    }
    // ======================================================================================================================

    // ##################################################
    //
    // All the following is for drawing the interface
    //
    // ##################################################

    // ======================================================================================================================
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

        // layout won't have to be computed again
        mustRedrawLayout = false;

        /*
         * choosing the proper width and height according to the measure spec modes
         */
        int desiredWidth = 0;
        int desiredHeight = 0;

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {            
            // Without a constraint, the width defaults to 300 dp plus the horizontal padding.
            desiredWidth = (int) (defaultWidthIfNotSpecifiedInDP * relativeDensity) + getPaddingLeft() + getPaddingRight();
        }
               
        // height is more complicated to compute as it depends on the desired width!!
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // The height follows the content width: the header, the x scale and a plot of at least
            // ratio × plot width. It is capped by the parent's maximum.
            desiredHeight = getPaddingBottom() + getPaddingTop() + computeDesiredHeight(desiredWidth - getPaddingLeft() - getPaddingRight());
            desiredHeight = Math.min(MeasureSpec.getSize(heightMeasureSpec), desiredHeight);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            desiredHeight = desiredHeight + getPaddingBottom() + getPaddingTop() + computeDesiredHeight(desiredWidth - getPaddingLeft() - getPaddingRight());
        }

        // setting the desired width and height
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

 
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The elements are sized to the content area inside the padding, and onDraw offsets them
        // by the padding.
        setupSizes(w - (getPaddingLeft() + getPaddingRight()), h - (getPaddingBottom() + getPaddingTop()));
    }

    /*
     * computing the size of each Graphs UI elements
     */ 
    private void setupSizes(int w, int h) {
        // Called for its side effects: it refreshes the text bounds, heightTitle, heightLabel,
        // scaleX.height and scaleY.width used below. The return value is ignored.
        computeDesiredHeight(w);

        // First thing is setting all boundaries
        // setWidthAndHeight is called on every UI elements
        
        // Plot UI
        plotGraph.width = w - scaleY.width;
        // The plot takes what remains after the title, one label row per data set and the x scale.
        // Many sets can make this height negative.
        plotGraph.height = h - scaleX.height - headerGraph.heightLabel * (dataSets != null ? dataSets.size() : 0) - headerGraph.heightTitle;
        plotGraph.setWidthAndHeight(plotGraph.width, plotGraph.height);             

        // ScaleX UI
        scaleX.setWidthAndHeight(plotGraph.width, scaleX.height);            

        // Header UI
        headerGraph.setWidthAndHeight(w, headerGraph.heightTitle + (dataSets != null ? dataSets.size() * headerGraph.heightLabel : 0));     
        // ScaleY UI
        scaleY.setWidthAndHeight(scaleY.width, plotGraph.height);  
        
    }

    /**
     * Set the desired height for the plotGraph element
     * This method modifies internal values.
     * The smallest height is ratio * width
     */
    private int computeDesiredHeight(int desiredWidth) {

        // Common computation to onMeasure and OnSizeChanged
        // Step 1 : setting attributes
        // Computing bounds of text
        headerGraph.paintTitle.setTextSize(sizeTextTitle);
        // titleGraph must be non-null here. The constructors, setTitle and clear all guarantee
        // this.
        headerGraph.paintTitle.getTextBounds(titleGraph, 0 , titleGraph.length(), headerGraph.textBoundsTitle);
        headerGraph.heightTitle = (int) ((float) headerGraph.textBoundsTitle.height() * marginTitleFactor);

        headerGraph.paintLabels.setTextSize(sizeTextLabels);
        // Uses a fixed string with ascenders and descenders, so every label row gets the same
        // height regardless of its text.
        headerGraph.paintLabels.getTextBounds("ygjqféèU[]", 0, 10, headerGraph.textBoundsLabels); // some max height letters
        headerGraph.heightLabel = (int) ((float) headerGraph.textBoundsLabels.height() * marginLabelsFactor);

        scaleX.paintLabels.setTextSize(sizeTextScale);
        scaleX.paintLabels.getTextBounds(PATTERN_SCALE_X, 0, PATTERN_SCALE_X.length(), scaleX.boundLabels);
        // The x scale height is the unrotated width of the pattern label. This leaves room for 45°
        // labels.
        scaleX.height = scaleX.boundLabels.width();

        scaleY.paintLabelsY.setTextSize(sizeTextScale);
        scaleY.paintLabelsY.getTextBounds(PATTERN_SCALE_Y, 0, PATTERN_SCALE_Y.length(), scaleY.boundsLabelsY);
        scaleY.width = scaleY.boundsLabelsY.width();

        // computing the desired height now
        // scale y in height
        return headerGraph.heightTitle + headerGraph.heightLabel * (dataSets != null ? dataSets.size() : 0) 
                + scaleX.height + (int) (ratioWidthHeightPlot * (desiredWidth - scaleY.width));
    }

    /*
     * Main drawing
     */
    @Override
    public void onDraw(Canvas canvas) {
        // by default, the redraw is false (called by other objects to perforn the setValues)
        mustRedrawView = false;

        // the center of the plot : of dimension (w - paddingLeft - paddingRight, h - paddingTop - paddingBottom);
        plotGraph.drawAtLocation(getPaddingLeft() + scaleY.width, getPaddingTop() + headerGraph.height, canvas);

        // Header
        headerGraph.drawAtLocation(getPaddingLeft(), getPaddingTop(), canvas);

        // ScaleX UI
        scaleX.drawAtLocation(getPaddingLeft() + scaleY.width, 
                getPaddingTop() + headerGraph.height + plotGraph.height, canvas);

        // ScaleY UI
        scaleY.drawAtLocation(getPaddingLeft(), getPaddingTop() + headerGraph.height, canvas);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // data 
        super.setLayoutParams(params);
        // requestLayout is only called when something already changed the layout since the last
        // measure.
        if (mustRedrawLayout) {
            requestLayout();
        }
        postInvalidate();
        mustRedrawView = true;
        mustRedrawLayout = true;
    }

    public static class NegativeValueException extends Exception {
        public NegativeValueException() {
            super("Invalid value, can't be negative");
        }
    }
}
