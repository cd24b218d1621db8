/*
 * Draws a user-editable quadrilateral crop over a zoomable, rotatable image and turns touch
 * gestures into handle drags, pans and pinch zooms. Crop points are stored in image coordinates
 * and are mapped to the screen through getDisplayMatrix, which rotates first and then applies
 * imageMatrix. Each change passes through refreshCrop, which clamps the pan, renders the image,
 * dimmed surround, border and handles into an off-screen overlay bitmap, and invalidates so onDraw
 * can copy it. The host must call setCallback before touches arrive or a crop area is set. The
 * host must also supply a bitmap, a crop area and a view size before anything is drawn.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.norletia.camera.R;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.utils.CommonUtils;
import com.norletia.camera.utils.CustomThemeAttributes;
import com.norletia.camera.utils.Line2DUtils;

/**
 * The view owns the image transform, the crop points and the overlay bitmap, and it drives a
 * magnifier and accessibility handle views only through CropViewCallback.
 */
class CropDrawView extends View {
    private ScaleGestureDetector scaleDetector;
    /**
     * Scale at which the whole rotated image just fits the full view; zoom limits and reported
     * zoom percentages are measured relative to it.
     */
    private float baseScale;
    private float lastTouchX;
    private float lastTouchY;
    private Paint cornerFillPaint = null;
    private Paint cornerStrokePaint = null;
    private Paint handleFillPaint = null;
    private Paint handleStrokePaint = null;
    /**
     * Index 0..7 of the handle being dragged, or -1 when none; even indices are corners and odd
     * indices are edge midpoints.
     */
    private int activeHandle = -1;
    /**
     * Pointer whose movement drives drags and pans; -1 makes move events return false.
     */
    private int activePointerId = -1;
    /**
     * Size of the image that crop coordinates refer to, which can differ from the bitmap's pixel
     * size.
     */
    private int imageWidth;
    private int imageHeight;
    private CropViewCallback callback = null;
    private Bitmap bitmap = null;
    private Bitmap overlayBitmap = null;
    /**
     * Sixteen floats holding eight handles in image coordinates, with corners at array indices 0,
     * 4, 8 and 12 and edge midpoints between them.
     */
    private float[] cropPoints = null;
    /**
     * Copy of the last crop that passed isCropValid; drawing and the magnifier read this copy
     * rather than cropPoints.
     */
    private float[] lastValidPoints = null;
    /**
     * cropPoints mapped to screen pixels, recomputed on touch-down and on every drag step.
     */
    private float[] screenPoints;
    /**
     * Finger-to-handle offset captured on touch-down, so the handle keeps its distance from the
     * finger instead of jumping under it.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    private float[] horizontalEdges = null;
    private float[] verticalEdges = null;
    private Paint redStrokePaint = null;
    private Paint outsideFillPaint = null;
    private Paint cropBorderPaint = null;
    /**
     * Holds only uniform scale and translation; rotation is applied separately in
     * getDisplayMatrix.
     */
    private Matrix imageMatrix = new Matrix();
    private int viewWidth;
    private int viewHeight;
    private Context context;
    private int handleSize;
    /**
     * Margins are in dp and are multiplied by density when the fit scale is computed.
     */
    private float marginTop;
    private float marginLeft;
    private float marginRight;
    private float marginBottom;
    /**
     * Extra bottom strip in pixels that handles may not enter.
     */
    private float bottomInset = 0.0F;
    private float density;
    /**
     * Rotation in degrees; the layout and validation code handles only 0, 90, 180 and 270.
     */
    private int rotation;
    PhotoProcessMode processMode;
    /**
     * Static, so the value is shared by every instance of this view.
     */
    private static double minCornerDistance;
    private float[] initialPoints = {0f, 0f, 0f, 0f};

    /**
     * Handle selected on touch-down when TalkBack is on and no handle is close enough to the
     * touch.
     */
    private int talkbackHandle = 0;
    private float[] placeholderPoints = {0f, 0f, 0f, 0f};

    public CropDrawView(Context context) {
        super(context);
        initPaints(context);
    }

    public CropDrawView(Context context, AttributeSet set) {
        super(context, set);
        initPaints(context);
    }

    /**
     * Marker type with no methods; drawCropOverlay passes an empty instance to the callback when
     * TalkBack is enabled.
     */
    public interface CropHandleMovedListener {}

    /**
     * Host hooks used for the magnifier, for zoom progress reporting, for TalkBack handle views
     * and for the switch that disables pan and zoom.
     */
    public interface CropViewCallback {
        void addCropHandlerView(float x, float y, int index);

        boolean isPanZoomDisabled();

        void moveCropMagnifierForCornerPoint(float x, float y);

        void setBitmapToMagnifier(Bitmap bitmap);

        void setMatrixToMagnifier(Matrix matrix);

        void setonCropHandleMovedListener(CropHandleMovedListener listener);

        void showCropMagnifier(boolean show);

        void zoomingEndWithValue(int value);

        void zoomingStart();
    }

    /**
     * Pinch zoom around the gesture focus, limited to between 0.5 and 3 times baseScale.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float[] values = new float[9];

        /**
         * imageMatrix holds no rotation or skew, so MSCALE_X is the uniform zoom factor.
         */
        private float getCurrentScale() {
            imageMatrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The ratio to the fit scale is predicted before scaling. For example, baseScale 1.08,
            // current 2.0 and factor 1.2 give about 2.22, which is allowed.
            float desiredScale = getCurrentScale() * detector.getScaleFactor() / baseScale;
            // Steps that would leave the range are dropped entirely rather than clamped, so the
            // zoom stops at the last allowed step.
            if (0.5f <= desiredScale && desiredScale <= 3.0f) {
                imageMatrix.postScale(detector.getScaleFactor(),
                        detector.getScaleFactor(),
                        detector.getFocusX(),
                        detector.getFocusY());
                refreshCrop();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d("CropView", "onScaleBegin");
            if (callback != null) {
                callback.zoomingStart();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Reports zoom as a whole percentage of the fit scale. For example, a scale of 1.62
            // with a base of 1.08 gives 150.
            float progressValue = getCurrentScale() / baseScale;
            if(callback != null){
                callback.zoomingEndWithValue((int)(progressValue * 100));
            }
        }
    }

    /**
     * The arguments are the image size after rotation. The function returns the initial zoom: the
     * scale that fits the image and crop inside the margins, clamped to 0.5 to 3 times baseScale.
     */
    private float computeZoomScale(float width, float height) {
        float[] rotatedPoints;
        if(lastValidPoints != null) {
            rotatedPoints = this.getRotatedCropPoints();
        } else {
            rotatedPoints = null;
        }

        // This also refreshes baseScale as a side effect, so callers must invoke this method
        // before any zoom limit is checked.
        this.baseScale = this.computeFitScale((float[])null, width, height, (float)this.viewWidth, (float)this.viewHeight);
        // Crop points in the rotated image frame let the fit include a crop that extends beyond
        // the image edges.
        float relativeScale = this.computeFitScale(rotatedPoints, width, height, (float)this.viewWidth - (this.marginLeft + this.marginRight) * this.density,(float) this.viewHeight - (this.marginTop + this.marginBottom) * this.density) / this.baseScale;
        return this.baseScale * Math.max(0.5F, Math.min(relativeScale, 3.0F));
    }

    /**
     * Returns value clamped between available/2 - size and available/2, so the image span always
     * crosses the view centre. For example, a view of 1080 and an image width of 2000 allow a left
     * edge from -460 to 540.
     */
    private float clampCoordinate(float value, float size, float available) {
        return Math.min((available - 2.0F * size) / 2.0F + 2.0F * size - size, Math.max(value, (available - 2.0F * size) / 2.0F));
    }

    /**
     * The image-size parameters are full sizes that get halved. The code measures the largest
     * distance from the image centre reached by the image or any point, then fits twice that
     * extent to the view along its tighter axis.
     */
    private float computeFitScale(float[] points, float halfImgWidth, float halfImgHeight, float viewWidth, float viewHeight) {
        float newCrop_halfWidth = halfImgWidth / 2.0F;
        float newCrop_halfHeight = halfImgHeight / 2.0F;
        float maxHalfWidth = newCrop_halfWidth;
        float maxHalfHeight = newCrop_halfHeight;
        int count;
        if(points != null) {
            for(count = 0; count < points.length / 2; ++count) {
                maxHalfWidth = Math.max(maxHalfWidth, Math.abs(points[count * 2] - newCrop_halfWidth));
                maxHalfHeight = Math.max(maxHalfHeight, Math.abs(points[count * 2 + 1] - newCrop_halfHeight));
            }
        }

        // For example, a 1000x800 image in a 1080x1920 view has an aspect of 1.25, which exceeds
        // 0.5625, so it is fit by width: 1080/1000 = 1.08.
        if(maxHalfWidth / maxHalfHeight > viewWidth / viewHeight) {
            return viewWidth / (maxHalfWidth * 2.0F);
        } else {
            return viewHeight / (maxHalfHeight * 2.0F);
        }
    }

    public static void setMinCornerDistance(double distance) {}
    public static double getMinCornerDistance() {
        return minCornerDistance;
    }

    /**
     * Builds the gesture detector and every paint once, with stroke widths scaled by screen
     * density.
     */
    private void initPaints(Context context) {
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.density = metrics.density;

        this.cornerFillPaint = new Paint();
        this.cornerFillPaint.setColor(Color.WHITE);
        this.cornerFillPaint.setAlpha(128);
        this.cornerFillPaint.setStyle(Paint.Style.FILL);
        this.cornerFillPaint.setAntiAlias(true);

        this.cornerStrokePaint = new Paint();
        this.cornerStrokePaint.setColor(Color.WHITE);
        this.cornerStrokePaint.setStyle(Paint.Style.STROKE);
        this.cornerStrokePaint.setAntiAlias(true);
        this.cornerStrokePaint.setStrokeWidth(1.0F * this.density);
        // The shadow makes the white corner outlines visible over bright image areas.
        this.cornerStrokePaint.setShadowLayer(
                context.getResources().getDimension(R.dimen.lensdk_crop_handler_shadow_blur_radius),
                0,
                0,
                context.getResources().getColor(R.color.lenssdk_shadow_color));


        this.handleFillPaint = new Paint();
        this.handleFillPaint.setColor(this.getResources().getColor(R.color.lenssdk_color_6));
        this.handleFillPaint.setStyle(Paint.Style.FILL);
        this.handleFillPaint.setAntiAlias(true);

        this.handleStrokePaint = new Paint();
        this.handleStrokePaint.setColor(Color.WHITE);
        this.handleStrokePaint.setStyle(Paint.Style.STROKE);
        this.handleStrokePaint.setAntiAlias(true);
        this.handleStrokePaint.setStrokeWidth(1.0F * this.density);

        this.outsideFillPaint = new Paint();
        // The semi-transparent theme background dims everything outside the crop.
        this.outsideFillPaint.setColor(new CustomThemeAttributes(context).getBackgroundColor());
        this.outsideFillPaint.setAlpha(128);
        this.outsideFillPaint.setStyle(Paint.Style.FILL);
        this.outsideFillPaint.setAntiAlias(true);

        this.cropBorderPaint = new Paint();
        this.cropBorderPaint.setColor(Color.WHITE);
        this.cropBorderPaint.setStyle(Paint.Style.STROKE);
        this.cropBorderPaint.setAntiAlias(true);
        this.cropBorderPaint.setStrokeWidth(1.0F * this.density);

        this.redStrokePaint = new Paint();
        this.redStrokePaint.setColor(Color.RED);
        this.redStrokePaint.setStyle(Paint.Style.STROKE);
        this.redStrokePaint.setAntiAlias(true);
        this.redStrokePaint.setStrokeWidth(1.0F * this.density);
    }

    // Moves the active handle; edge handles (odd indices) shift a whole side and
    // re-intersect it with the two neighbouring sides.
    private void handleDrag(MotionEvent event, boolean panZoomDisabled) {
        int pointerIndex = event.findPointerIndex(this.activePointerId);
        float touchX = event.getX(pointerIndex);
        float touchY = event.getY(pointerIndex);
        // Drags and pans react only to a single pointer; during a pinch, only lastTouch is updated
        // below.
        if(event.getPointerCount() == 1) {
            if(this.activeHandle != -1) {
                // The work happens in screen space, so handle motion follows the finger regardless
                // of zoom and rotation. The result is mapped back afterwards.
                this.screenPoints = (float[])this.cropPoints.clone();
                Matrix displayMatrix = this.getDisplayMatrix();
                displayMatrix.mapPoints(this.screenPoints);
                this.callback.showCropMagnifier(true);
                float[] points = (float[])this.screenPoints.clone();
                // The delta runs from the handle's current screen position, so subtracting
                // dragOffset leaves the net motion. For example, pressing 5 px right of the handle
                // and then moving 15 px right of it shifts the handle 10 px.
                float deltaX = touchX - this.screenPoints[this.activeHandle * 2];
                float deltaY = touchY - this.screenPoints[this.activeHandle * 2 + 1];
                Matrix inverseMatrix = new Matrix();
                this.getDisplayMatrix().invert(inverseMatrix);
                switch(this.activeHandle) {
                    // Handle 1 lies between corners 0 and 2. The side is shifted across, and each
                    // of its corners slides along its neighbouring side to the point where that
                    // side meets the moved line.
                    case 1: {
                        float firstX = points[0];
                        float secondX = points[4];
                        float firstY = points[1];
                        float secondY = points[5];
                        float[] secondIntersection;
                        float[] firstIntersection;
                        // With a 90 or 270 rotation, this side runs horizontally on screen, so it
                        // moves in y; at 0 or 180 it moves in x.
                        if(this.rotation != 0 && this.rotation != 180) {
                            points[1] += deltaY - this.dragOffsetY;
                            points[5] += deltaY - this.dragOffsetY;
                            inverseMatrix.mapPoints(new float[]{points[2], points[3] + deltaY - this.dragOffsetY});
                            float[] edge = {points[4], points[5], points[0], points[1]};
                            // Intersecting with the lines from each corner's pre-drag position to
                            // its other neighbour keeps the two adjacent sides at their original
                            // angles.
                            firstIntersection = Line2DUtils.lineIntersection(points[0], firstY, points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(points[4], secondY, points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                        } else {
                            points[0] += deltaX - this.dragOffsetX;
                            points[4] += deltaX - this.dragOffsetX;
                            inverseMatrix.mapPoints(new float[]{points[2] + deltaX - this.dragOffsetX, points[3]});
                            float[] edge = {points[4], points[5], points[0], points[1]};
                            firstIntersection = Line2DUtils.lineIntersection(firstX, points[1], points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(secondX, points[5], points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                        }

                        // Only the corners are stored; the dragged midpoint is recomputed from
                        // them further down.
                        points[0] = firstIntersection[0];
                        points[1] = firstIntersection[1];
                        points[4] = secondIntersection[0];
                        points[5] = secondIntersection[1];
                        break;
                    }
                    case 3: {
                        float firstY = points[5];
                        float secondY = points[9];
                        float firstX = points[4];
                        float secondX = points[8];
                        float[] secondIntersection;
                        float[] firstIntersection;
                        if(this.rotation != 0 && this.rotation != 180) {
                            points[4] += deltaX - this.dragOffsetX;
                            points[8] += deltaX - this.dragOffsetX;
                            inverseMatrix.mapPoints(new float[]{points[6] + deltaX - this.dragOffsetX, points[7]});
                            float[] edge = {points[4], points[5], points[8], points[9]};
                            firstIntersection = Line2DUtils.lineIntersection(firstX, points[5], points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(secondX, points[9], points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                        } else {
                            points[5] += deltaY - this.dragOffsetY;
                            points[9] += deltaY - this.dragOffsetY;
                            inverseMatrix.mapPoints(new float[]{points[6], points[7] + deltaY - this.dragOffsetY});
                            float[] edge = {points[4], points[5], points[8], points[9]};
                            firstIntersection = Line2DUtils.lineIntersection(points[4], firstY, points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(points[8], secondY, points[12], points[13], edge[0], edge[1], edge[2], edge[3]);
                        }

                        points[4] = firstIntersection[0];
                        points[5] = firstIntersection[1];
                        points[8] = secondIntersection[0];
                        points[9] = secondIntersection[1];
                        break;
                    }
                    case 5: {
                        float firstX = points[12];
                        float secondX = points[8];
                        float firstY = points[13];
                        float secondY = points[9];
                        float[] secondIntersection;
                        float[] firstIntersection;
                        if(this.rotation != 0 && this.rotation != 180) {
                            points[13] += deltaY - this.dragOffsetY;
                            points[9] += deltaY - this.dragOffsetY;
                            inverseMatrix.mapPoints(new float[]{points[10], points[11] + deltaY - this.dragOffsetY});
                            float[] edge = {points[8], points[9], points[12], points[13]};
                            firstIntersection = Line2DUtils.lineIntersection(points[12], firstY, points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(points[8], secondY, points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                        } else {
                            points[12] += deltaX - this.dragOffsetX;
                            points[8] += deltaX - this.dragOffsetX;
                            inverseMatrix.mapPoints(new float[]{points[10] + deltaX - this.dragOffsetX, points[11]});
                            float[] edge = {points[8], points[9], points[12], points[13]};
                            firstIntersection = Line2DUtils.lineIntersection(firstX, points[13], points[0], points[1], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(secondX, points[9], points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                        }

                        points[12] = firstIntersection[0];
                        points[13] = firstIntersection[1];
                        points[8] = secondIntersection[0];
                        points[9] = secondIntersection[1];
                        break;
                    }
                    case 7: {
                        float firstY = points[1];
                        float secondY = points[13];
                        float firstX = points[0];
                        float secondX = points[12];
                        float[] secondIntersection;
                        float[] firstIntersection;
                        if(this.rotation != 0 && this.rotation != 180) {
                            points[0] += deltaX - this.dragOffsetX;
                            points[12] += deltaX - this.dragOffsetX;
                            inverseMatrix.mapPoints(new float[]{points[14] + deltaX - this.dragOffsetX, points[15]});
                            float[] edge = {points[0], points[1], points[12], points[13]};
                            firstIntersection = Line2DUtils.lineIntersection(firstX, points[1], points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(secondX, points[13], points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                        } else {
                            points[1] += deltaY - this.dragOffsetY;
                            points[13] += deltaY - this.dragOffsetY;
                            inverseMatrix.mapPoints(new float[]{points[14], points[15] + deltaY - this.dragOffsetY});
                            float[] edge = {points[0], points[1], points[12], points[13]};
                            firstIntersection = Line2DUtils.lineIntersection(points[0], firstY, points[4], points[5], edge[0], edge[1], edge[2], edge[3]);
                            secondIntersection = Line2DUtils.lineIntersection(points[12], secondY, points[8], points[9], edge[0], edge[1], edge[2], edge[3]);
                        }

                        points[0] = firstIntersection[0];
                        points[1] = firstIntersection[1];
                        points[12] = secondIntersection[0];
                        points[13] = secondIntersection[1];
                        break;
                    }
                    // Corner handles follow the finger directly, minus the press offset.
                    default:
                        points[this.activeHandle * 2] = touchX - this.dragOffsetX;
                        points[this.activeHandle * 2 + 1] = touchY - this.dragOffsetY;
                        break;
                }

                // The midpoints are rebuilt from the four corners, so each midpoint lies exactly
                // halfway along its side.
                float[] newPoints = this.addEdgeMidpoints(this.extractCornerPoints(points));
                // Rejected moves leave cropPoints unchanged, so the handle stops at the last valid
                // position while the finger keeps moving.
                if(this.isCropValid(this.activeHandle, newPoints)) {
                    // Validation uses screen coordinates, and only the points that pass are
                    // converted back to image coordinates.
                    inverseMatrix.mapPoints(newPoints);
                    this.cropPoints = newPoints;
                    this.lastValidPoints = (float[])this.cropPoints.clone();
                }
            } else if(!panZoomDisabled) {
                // Panning uses the movement since the previous event; clampImageMatrix in
                // refreshCrop then keeps the image across the view centre.
                this.imageMatrix.postTranslate(touchX - this.lastTouchX, touchY - this.lastTouchY);
            }

            this.refreshCrop();
        }

        // lastTouch is updated on every event, even multi-touch ones, so the pan does not jump
        // when one finger remains.
        this.lastTouchX = touchX;
        this.lastTouchY = touchY;
    }

    // A crop is valid when its handles stay on screen, near the image, far enough apart,
    // correctly ordered for the current rotation and its diagonals cross.
    private boolean isCropValid(int handle, float[] points) {
        // The points are in screen coordinates; handle selects the point that must stay on screen
        // and near the image.
        float handleX = points[handle * 2];
        float handleY = points[handle * 2 + 1];
        boolean valid = false;
        int i;
        // With pan and zoom off, all eight points must stay within the margins; otherwise only the
        // moved handle is checked, because the user can pan to reach the others.
        if(this.callback.isPanZoomDisabled()) {
            for(i = 0; i < points.length; i += 2) {
                if(!this.isInsideBounds(points[i], points[i + 1])) {
                    return valid;
                }
            }
        } else if(!this.isInsideBounds(handleX, handleY)) {
            return false;
        }

        // The image rectangle is doubled about its centre and then mapped to the screen. For
        // example, a 1000x800 image allows a handle anywhere in (-500,-400)-(1500,1200) in image
        // space.
        RectF bounds = new RectF(0.0F, 0.0F, (float)this.imageWidth, (float)this.imageHeight);
        Matrix scaleMatrix = new Matrix();
        float centerX = (float)this.imageWidth / 2.0F;
        float centerY = (float)this.imageHeight / 2.0F;
        scaleMatrix.postScale(2.0F, 2.0F, centerX, centerY);
        scaleMatrix.mapRect(bounds);
        this.getDisplayMatrix().mapRect(bounds);
        if(bounds.contains(handleX, handleY)) {
            // Only the four corners are compared, against getMinCornerDistance().
            if(this.hasTooCloseCorners(points)) {
                return valid;
            }

            // For example, a handleSize of 100 gives a 2 px tolerance, so opposite midpoints must
            // differ by more than 2 px in the checked direction.
            float tolerance = (float)this.handleSize * 0.02F;
            boolean ordered;
            // At 0°, midpoint 3 must be below midpoint 7 and midpoint 5 must be right of midpoint
            // 1. The other rotations apply the same test after the rotation swaps the axes and
            // signs. Rotations other than these four always fail.
            if(this.rotation == 0) {
                if(points[7] <= points[15] + tolerance || points[10] <= points[2] + tolerance) {
                    return valid;
                }
            } else if(this.rotation == 180) {
                if(points[7] + tolerance >= points[15] || points[10] + tolerance >= points[2]) {
                    return valid;
                }
            } else if(this.rotation == 90) {
                if(points[6] + tolerance >= points[14] || points[11] <= points[3] + tolerance) {
                    return valid;
                }
            } else if(this.rotation != 270) {
                ordered = false;
                return Line2DUtils.intersectLineSegments(points[0], points[1], points[8], points[9], points[4], points[5], points[12], points[13]) && ordered;
            } else {
                if(points[6] <= points[14] + tolerance || points[11] + tolerance >= points[3]) {
                    return valid;
                }
            }

            // The diagonals from corner 0 to corner 4 and from corner 2 to corner 6 must cross,
            // which rejects folded or self-crossing shapes.
            ordered = true;
            return Line2DUtils.intersectLineSegments(points[0], points[1], points[8], points[9], points[4], points[5], points[12], points[13]) && ordered;
        }

        return false;
    }

    /**
     * Keeps a point 18 raw pixels inside the view edges and above bottomInset. When viewWidth and
     * viewHeight match the current size, as they do after onSizeChanged, the left and top terms
     * reduce to x > 18 and y > 18.
     */
    private boolean isInsideBounds(float x, float y) {
        return !(x >= this.getWidth() - 18) && !(x - 18.0F <= (this.viewWidth - this.getWidth()) / 4) && !(y >= this.getHeight() - 18) && !(y - 18.0F <= (this.viewHeight - this.getHeight()) / 4) && !(18.0F + y > this.viewHeight - this.bottomInset);
    }

    /**
     * Finds the nearest handle in screen space, or returns -1 when the nearest one is too far
     * away.
     */
    private int findNearestHandle(float x, float y) {
        if (this.cropPoints == null) {
            return -1;
        }
        float[] points = this.cropPoints.clone();
        Matrix matrix = getDisplayMatrix();
        matrix.mapPoints(points);
        // Double.MAX_VALUE as the start means the first handle always becomes the candidate;
        // because of the strict comparison, ties keep the lower index.
        double minDistance = 1.7976931348623157E308d;
        int nearestHandle = -1;
        for (int i = 0; i < points.length / 2; i++) {
            double distance = Math.sqrt(Math.pow((double) (x - points[i * 2]), 2.0d) + Math.pow((double) (y - points[(i * 2) + 1]), 2.0d));
            if (distance < minDistance) {
                minDistance = distance;
                nearestHandle = i;
            }
        }
        // For example, a handleSize of 400 accepts touches within 20 px of a handle.
        return minDistance >= ((float) this.handleSize) * 0.05f ? -1 : nearestHandle;
    }

    /**
     * The loops step through handle indices 0, 2, 4 and 6, so only corner pairs are measured; six
     * pairs in total.
     */
    private boolean hasTooCloseCorners(float[] points) {
        for (int i = 0; i < points.length / 2; i += 2) {
            for (int j = i + 2; j < points.length / 2; j += 2) {
                if (Line2DUtils.distanceBetweenPoints(points[i * 2], points[(i * 2) + 1], points[j * 2], points[(j * 2) + 1]) < getMinCornerDistance()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void detectEdges() {
        // Nothing is computed in PHOTO mode, so the edge fields stay as they were.
        if (this.processMode != PhotoProcessMode.PHOTO) {
            // When a non-null object is returned, its two float arrays, one requested with
            // Horizontal and one with Vertical, are rescaled below from bitmap size to image size
            // with zero rotation.
            com.microsoft.ai.a networkModel = com.microsoft.ai.b.a();
            if (networkModel != null) {
                float[] horizontal = networkModel.a(this.bitmap, com.microsoft.ai.a.b.Horizontal);
                float[] vertical = networkModel.a(this.bitmap, com.microsoft.ai.a.b.Vertical);
                this.horizontalEdges = CommonUtils.transformWithRotationAndScaling(this.bitmap.getWidth(), this.bitmap.getHeight(), this.imageWidth, this.imageHeight, 0, horizontal);
                this.verticalEdges = CommonUtils.transformWithRotationAndScaling(this.bitmap.getWidth(), this.bitmap.getHeight(), this.imageWidth, this.imageHeight, 0, vertical);
            }
        }
    }

    /**
     * setConcat(imageMatrix, rotate) rotates about the origin first and then applies zoom and pan.
     * That is why fitImageToView adds the rotated width back when it positions the image.
     */
    private Matrix getDisplayMatrix() {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate((float) this.rotation);
        Matrix displayMatrix = new Matrix();
        displayMatrix.setConcat(this.imageMatrix, rotateMatrix);
        return displayMatrix;
    }

    /**
     * Callback must already be set, because this method hides the magnifier through it.
     */
    private void clearActiveHandle() {
        this.activeHandle = -1;
        this.callback.showCropMagnifier(false);
    }

    /**
     * Keeps the on-screen bounding box of the rotated image across the view centre on both axes.
     */
    private void clampImageMatrix() {
        if (this.bitmap != null) {
            float x;
            float y;
            float[] values = new float[9];
            imageMatrix.getValues(values);
            // imageMatrix scales uniformly, so MSCALE_X serves for both dimensions; at 90 and 270
            // the on-screen width and height swap.
            float width = ((float) this.imageWidth) * values[0];
            float height = ((float) this.imageHeight) * values[0];
            if (this.rotation == 90 || this.rotation == 270) {
                width = ((float) this.imageHeight) * values[0];
                height = ((float) this.imageWidth) * values[0];
            }
            float imageX = values[2];
            float imageY = values[5];
            // Rotation about the origin moves the image away from the translation point. These
            // offsets turn the translation into the on-screen top-left corner. For example, at 90°
            // the image spans from tx - width to tx.
            if (this.rotation == 90) {
                x = width;
                y = 0.0f;
            } else if (this.rotation == 180) {
                x = width;
                y = height;
            } else if (this.rotation == 270) {
                x = 0.0f;
                y = height;
            } else {
                x = 0.0f;
                y = 0.0f;
            }
            // The top-left corner is clamped and the offset is added back, so only the translation
            // changes.
            float x_offset = clampCoordinate(imageX - x, width, (float) this.viewWidth);
            float y_offset = clampCoordinate(imageY - y, height, (float) this.viewHeight);
            values[2] = x_offset + x;
            values[5] = y_offset + y;
            imageMatrix.setValues(values);
        }
    }

    private void resetOverlay() {
    }

    private void drawCropOverlay() {
        // Nothing is drawn until the view has a size, a crop, an overlay and a bitmap. Otherwise
        // the previous overlay stays as it is.
        if (getWidth() > 0 && getHeight() > 0 && this.lastValidPoints != null && this.overlayBitmap != null && this.bitmap != null) {
            // The polygon passes through all eight handles; midpoints lie on the sides, so the
            // shape matches the four-corner outline.
            Path cropOverlay = new Path();
            float[] displayCropPoints = (float[]) this.lastValidPoints.clone();
            Matrix displayMatrix = getDisplayMatrix();
            displayMatrix.mapPoints(displayCropPoints);
            cropOverlay.moveTo(displayCropPoints[0], displayCropPoints[1]);
            for (int i = 1; i < displayCropPoints.length / 2; i++) {
                cropOverlay.lineTo(displayCropPoints[i * 2], displayCropPoints[(i * 2) + 1]);
            }
            cropOverlay.close();
            // The copy is taken before the view rectangle is appended, so only this copy outlines
            // the crop.
            Path cropPath = new Path(cropOverlay);
            float viewWidth = (float) getWidth();
            float viewHeight = (float) getHeight();
            cropOverlay.moveTo(0.0f, 0.0f);
            cropOverlay.lineTo(0.0f, viewHeight);
            cropOverlay.lineTo(viewWidth, viewHeight);
            cropOverlay.lineTo(viewWidth, 0.0f);
            cropOverlay.close();
            // With even-odd fill, the region inside both the view rectangle and the crop stays
            // unfilled, so only the surround gets dimmed.
            cropOverlay.setFillType(Path.FillType.EVEN_ODD);
            // The overlay is cleared to transparent first, so the previous frame's handles do not
            // remain.
            this.overlayBitmap.eraseColor(0);
            Canvas maskCanvas = new Canvas();
            maskCanvas.setBitmap(this.overlayBitmap);
            maskCanvas.save();
            // The image is drawn with the same display matrix as the points, so the crop lines up
            // with image content.
            maskCanvas.setMatrix(displayMatrix);
            // This maps bitmap pixels to image coordinates. For example, an imageWidth of 4000
            // with a 1000 px bitmap draws at 4x.
            float scale = ((float) this.imageWidth) / ((float) this.bitmap.getWidth());
            maskCanvas.scale(scale, scale);
            maskCanvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
            // Restore happens before the overlay paths, because those are already in screen
            // coordinates.
            maskCanvas.restore();
            maskCanvas.drawPath(cropOverlay, this.outsideFillPaint);
            maskCanvas.drawPath(cropPath, this.cropBorderPaint);
            // The magnifier receives the composed overlay, with border and dimming, before handles
            // are drawn onto the same bitmap.
            this.callback.setBitmapToMagnifier(this.overlayBitmap);
            float handleCornerRadius = 9.0f * this.density;
            float activeHandleRadius = getResources().getDimension(R.dimen.lenssdk_crop_active_handler_circle_radius);


            // With TalkBack the handle order is rotated so that index 0 stays the on-screen top-left handle.
            if (CommonUtils.isTalkbackEnabled(this.context)) {
                // Each 90° step rotates the array by four floats, which is two handles. For
                // example, at 90° the new handle 0 is the old handle 2, and the old handles 0 and
                // 1 wrap to the end.
                float[] temp = new float[16];
                int offset = 0;
                if (this.rotation == 90) {
                    offset = 4;
                } else if (this.rotation == 180) {
                    offset = 8;
                } else if (this.rotation == 270) {
                    offset = 12;
                }
                int index = 0;
                // The values are copied left from the offset, then the wrap-around is appended,
                // and the result overwrites displayCropPoints in place.
                for (int sourceIndex = offset; sourceIndex < displayCropPoints.length; sourceIndex++) {
                    temp[index] = displayCropPoints[sourceIndex];
                    index++;
                }
                for (int wrapIndex = 0; wrapIndex < offset; wrapIndex++) {
                    temp[index] = displayCropPoints[wrapIndex];
                    index++;
                }
                for (int copyIndex = 0; copyIndex < displayCropPoints.length; copyIndex++) {
                    displayCropPoints[copyIndex] = temp[copyIndex];
                }
            }
            updateMagnifier();

            // Inactive handles get small filled and outlined circles. The active handle moves the
            // magnifier, and if it is a corner it is drawn with the larger active radius.
            for (int handle = 0; handle < displayCropPoints.length / 2; handle++) {
                if (this.activeHandle != handle) {
                    maskCanvas.drawCircle(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], handleCornerRadius, this.cornerFillPaint);
                    maskCanvas.drawCircle(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], handleCornerRadius, this.cornerStrokePaint);
                } else if (handle != -1) {
                    this.callback.moveCropMagnifierForCornerPoint(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1]);
                    // Odd indices are edge midpoints; when active, they keep the small handle
                    // style.
                    if (handle == 7 || handle == 3 || handle == 1 || handle == 5) {
                        maskCanvas.drawCircle(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], handleCornerRadius, this.cornerFillPaint);
                        maskCanvas.drawCircle(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], handleCornerRadius, this.cornerStrokePaint);
                    } else {
                        maskCanvas.drawCircle(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], activeHandleRadius, this.handleStrokePaint);
                        maskCanvas.drawCircle(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], activeHandleRadius, this.handleFillPaint);
                    }
                }
                // In TalkBack mode, every handle is handed to the host on each redraw, along with
                // its screen position and index.
                if (CommonUtils.isTalkbackEnabled(this.context)) {
                    this.callback.setonCropHandleMovedListener(new CropHandleMovedListener() {});
                    this.callback.addCropHandlerView(displayCropPoints[handle * 2], displayCropPoints[(handle * 2) + 1], handle);
                }
            }
        }
    }

    /**
     * Order matters: the pan is clamped before the overlay is built from the matrix, and
     * invalidate makes onDraw copy the finished overlay.
     */
    private void refreshCrop() {
        clampImageMatrix();
        resetOverlay();
        drawCropOverlay();
        invalidate();
    }

    /**
     * Places the active handle at the centre of a magnifier that shows the overlay at 2x.
     */
    private void updateMagnifier() {
        if (this.activeHandle != -1) {
            float[] displayPoints = (float[]) this.lastValidPoints.clone();
            getDisplayMatrix().mapPoints(displayPoints);
            float diameter = getContext().getResources().getDimension(R.dimen.lenssdk_crop_magnifier_diameter);
            // For example, a handle at (300,400) with a 200 px diameter gives a translation of
            // (500,700), so the handle maps to (600,800) and then to (100,100), the circle's
            // centre.
            float transX = (displayPoints[this.activeHandle * 2] * 2.0f) - (diameter / 2.0f);
            float transY = (displayPoints[(this.activeHandle * 2) + 1] * 2.0f) - (diameter / 2.0f);
            Matrix magnifierMatrix = new Matrix();
            magnifierMatrix.reset();
            magnifierMatrix.postScale(2.0f, 2.0f);
            magnifierMatrix.postTranslate(-transX, -transY);
            this.callback.setMatrixToMagnifier(magnifierMatrix);
        }
    }

    /**
     * Passes 36 dp, converted to pixels, to setMinCornerDistance before redrawing.
     */
    public void setHandleSize(int sizeInPixels) {
        this.handleSize = sizeInPixels;
        setMinCornerDistance(36.0F * this.density);
        refreshCrop();
    }

    /**
     * Fitting can only succeed once a crop area and view size are present, so setting the bitmap
     * alone just stores it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImageToView();
        refreshCrop();
    }

    public void setProcessMode(PhotoProcessMode processMode) {
        this.processMode = processMode;
    }

    public void setCallback(CropViewCallback callback) {
        this.callback = callback;
    }

    /**
     * points holds four corners as eight floats in image coordinates; they are expanded to the
     * eight-handle layout, and midpoints are added.
     */
    public void setCropArea(float[] points, int imageWidth, int imageHeight) {
        // Image size is stored before detectEdges and fitImageToView read it.
        this.cropPoints = addEdgeMidpoints(points);
        this.lastValidPoints = (float[]) this.cropPoints.clone();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        detectEdges();
        // setCallback must come first, because this call dereferences the callback.
        clearActiveHandle();
        fitImageToView();
        refreshCrop();
    }

    /**
     * Rotates the four corners by rotation/90 quarter turns within the image frame, so the fit can
     * be measured in the rotated frame.
     */
    public float[] getRotatedCropPoints() {
        float[] points = extractCornerPoints(this.cropPoints);
        float[] temp = (float[]) points.clone();
        // Any rotation between multiples of 90 is truncated, so for example 135 is treated as a
        // single quarter turn.
        int rotations = this.rotation / 90;
        int numOfField = this.cropPoints.length / 2;
        for (int count = 0; count < rotations; count++) {
            for (int i = 0; i < numOfField; i += 2) {
                // Each corner also shifts back one slot, with slot 0 wrapping to the last pair.
                int index1 = i - 2;
                if (i == 0) {
                    index1 = numOfField - 2;
                }
                // One turn maps (x, y) to (H - y, x). For example, in a 1000x800 image, (100,50)
                // becomes (750,100).
                float index2 = -points[i + 1];
                float index3 = points[i];
                // After each turn the frame's width and height swap, so the height used alternates
                // between imageHeight and imageWidth.
                float wh = (float) this.imageHeight;
                if (count % 2 != 0) {
                    wh = (float) this.imageWidth;
                }
                temp[index1] = wh + index2;
                temp[index1 + 1] = index3;
            }
            points = (float[]) temp.clone();
        }
        return temp;
    }

    /**
     * Keeps handles 0, 2, 4 and 6 from the eight-handle array, which are the four corners.
     */
    float[] extractCornerPoints(float[] points) {
        float[] cornerPoints = new float[8];
        cornerPoints[0] = points[0];
        cornerPoints[1] = points[1];
        cornerPoints[2] = points[4];
        cornerPoints[3] = points[5];
        cornerPoints[4] = points[8];
        cornerPoints[5] = points[9];
        cornerPoints[6] = points[12];
        cornerPoints[7] = points[13];
        return cornerPoints;
    }

    /**
     * Doubles the array: corner k moves to handle 2k, and each odd handle becomes the average of
     * its neighbours, wrapping from the last corner back to the first.
     */
    float[] addEdgeMidpoints(float[] points) {
        float[] edgePoints = new float[(points.length * 2)];
        // The floats at points index i land at edgePoints index 2i. For example, the corner at 2,3
        // lands at 4,5.
        for (int i = 0; i < edgePoints.length / 2; i += 2) {
            edgePoints[i * 2] = points[i];
            edgePoints[(i * 2) + 1] = points[i + 1];
        }
        // For example, corners (0,0), (100,0), (100,50) and (0,50) give midpoints (50,0),
        // (100,25), (50,50) and (0,25), where the last one closes the loop.
        for (int midIndex = 1; midIndex < edgePoints.length / 2; midIndex += 2) {
            int index1 = midIndex - 1;
            int index2 = midIndex + 1 < edgePoints.length / 2 ? midIndex + 1 : 0;
            edgePoints[midIndex * 2] = (edgePoints[index1 * 2] + edgePoints[index2 * 2]) / 2.0f;
            edgePoints[(midIndex * 2) + 1] = (edgePoints[(index1 * 2) + 1] + edgePoints[(index2 * 2) + 1]) / 2.0f;
        }
        return edgePoints;
    }

    /**
     * The rotation is stored and the view refits; fitImageToView redraws only when all of its
     * inputs are ready.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        fitImageToView();
    }

    public int getRotationDegrees() {
        return this.rotation;
    }

    /**
     * Resets zoom and pan so that the rotated image and crop fit the view inside its margins,
     * centred.
     */
    public void fitImageToView() {
        float scale;
        // Any missing input leaves the current matrix unchanged.
        if (this.bitmap != null && this.imageWidth != 0 && this.imageHeight != 0 && getHeight() != 0 && getWidth() != 0 && this.lastValidPoints != null) {
            float[] matrixValues = new float[9];
            this.imageMatrix.getValues(matrixValues);
            // At 90 and 270 the on-screen width and height swap, so the fit uses the swapped size.
            if (this.rotation == 0 || this.rotation == 180) {
                scale = computeZoomScale((float) this.imageWidth, (float) this.imageHeight);
            } else {
                scale = computeZoomScale((float) this.imageHeight, (float) this.imageWidth);
            }
            float newWidth = ((float) this.imageWidth) * scale;
            float newHeight = ((float) this.imageHeight) * scale;
            matrixValues[0] = scale;
            matrixValues[4] = scale;
            if (this.rotation == 0) {
                matrixValues[2] = (this.viewWidth - newWidth) / 2.0f;
                matrixValues[5] = (this.viewHeight - newHeight) / 2.0f;
            } else if (this.rotation == 90) {
                matrixValues[2] = (this.viewWidth + newHeight) / 2.0f;
                matrixValues[5] = (this.viewHeight - newWidth) / 2.0f;
            } else if (this.rotation == 180) {
                matrixValues[2] = (this.viewWidth + newWidth) / 2.0f;
                matrixValues[5] = (this.viewHeight + newHeight) / 2.0f;
            } else if (this.rotation == 270) {
                matrixValues[2] = (this.viewWidth - newHeight) / 2.0f;
                matrixValues[5] = (this.viewHeight + newWidth) / 2.0f;
            }
            this.imageMatrix.setValues(matrixValues);
            refreshCrop();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay already contains the image, dimming and handles, so one bitmap copy draws
        // the whole view.
        if (this.bitmap != null && this.overlayBitmap != null) {
            canvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        Log.d("CropView", "onSizeChanged " + w + " " + h + " " + oldW + " " + oldH);
        this.viewWidth = w;
        this.viewHeight = h;
        this.activePointerId = -1;
        clearActiveHandle();
        // The overlay is reallocated at each new size, because drawCropOverlay draws in screen
        // pixels.
        this.overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        fitImageToView();
        refreshCrop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback must already be set. The scale detector sees every event first, so pinches
        // are recognised even while the switch below also handles them.
        boolean isPanZoomDisabled = this.callback.isPanZoomDisabled();
        if (!isPanZoomDisabled) {
            this.scaleDetector.onTouchEvent(event);
        }
        // The masked action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel, 5 pointer
        // down and 6 pointer up.
        switch (event.getAction() & 255) {
            case 0:
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                this.activePointerId = event.getPointerId(0);
                // findNearestHandle returns -1 when no handle is near, which makes the gesture a
                // pan.
                this.activeHandle = findNearestHandle(this.lastTouchX, this.lastTouchY);
                // With TalkBack, touches that miss a handle are redirected to talkbackHandle.
                if (CommonUtils.isTalkbackEnabled(this.context) && this.activeHandle == -1) {
                    this.activeHandle = this.talkbackHandle;
                }
                if (this.activeHandle != -1) {
                    this.screenPoints = (float[]) this.cropPoints.clone();
                    getDisplayMatrix().mapPoints(this.screenPoints);
                    // The offset is measured against the handle's current screen position, for use
                    // by handleDrag.
                    this.dragOffsetX = this.lastTouchX - this.screenPoints[this.activeHandle * 2];
                    this.dragOffsetY = this.lastTouchY - this.screenPoints[(this.activeHandle * 2) + 1];
                    refreshCrop();
                    break;
                }
                break;
            case 1:
                this.activePointerId = -1;
                clearActiveHandle();
                refreshCrop();
                break;
            case 2:
                // Moves without a tracked pointer, such as those after a cancel, are ignored.
                if (this.activePointerId == -1) {
                    return false;
                }
                handleDrag(event, isPanZoomDisabled);
                break;
            case 3:
                this.activePointerId = -1;
                clearActiveHandle();
                refreshCrop();
                break;
            // A second finger ends any handle drag, so the gesture continues as a pinch or pan.
            case 5:
                clearActiveHandle();
                break;
            case 6:
                // The pointer index sits in bits 8 to 15 of the action.
                int pointerIndex = (65280 & event.getAction()) >> 8;
                if (event.getPointerId(pointerIndex) == this.activePointerId) {
                    int newPointerIndex = 0;
                    // If the tracked finger lifts, tracking switches to the other of the first two
                    // pointers and lastTouch resets, so panning continues without a jump.
                    if (pointerIndex == 0) {
                        newPointerIndex = 1;
                    }
                    this.lastTouchX = event.getX(newPointerIndex);
                    this.lastTouchY = event.getY(newPointerIndex);
                    this.activePointerId = event.getPointerId(newPointerIndex);
                    break;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
