/*
 * Picks a picture size and a matching preview size from the camera's supported lists for a given
 * screen. chooseBestPictureSize narrows the supported picture sizes to a sorted candidate list,
 * then walks a chain of area and ratio filters. choosePreviewSize takes the chosen picture size
 * and looks for a preview size with the same aspect ratio whose short side is nearest the screen's
 * short side. Ratios are always long side over short side, so orientation does not matter.
 */
package com.norletia.camera.preview.size;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeHelper {
    /**
     * Order matters: when the screen ratio is equally far from both, 4:3 wins because it is
     * checked first.
     */
    private final double[] targetRatios = {4.0 / 3, 16.0 / 9}; // 4:3 and 16:9
    /**
     * An absolute difference between ratios, compared strictly below.
     */
    private final double ratioTolerance = 0.03;
    private int screenWidth;
    private int screenHeight;
    private Camera.Parameters parameters;

    public CameraSizeHelper(int screenWidth, int screenHeight, Camera.Parameters parameters) {
        this.parameters = parameters;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * 从列表中选取比最小要求大, 且最接近最小要求的尺寸
     */
    private Camera.Size chooseSmallestAboveArea(List<Camera.Size> sizes, final int minDesiredArea) {
        int bestArea = Integer.MAX_VALUE;
        Camera.Size bestSize = null;
        for (Camera.Size s : sizes) {
            int area = s.width * s.height;
            // On equal areas the earlier size is kept; the result is null if no size reaches the
            // minimum.
            if (area >= minDesiredArea && bestArea > area) {
                bestArea = area;
                bestSize = s;
            }
        }
        return bestSize;
    }

    /**
     * 从列表中选取面积在范围内的最大尺寸(可检查长宽比)
     */
    private Camera.Size chooseBestInRange(List<Camera.Size> sizes, final int minDesiredArea, int maxDesiredArea, double targetRatio, boolean ignoreRatio) {
        int bestArea = 0;
        Camera.Size bestSize = null;
        for (Camera.Size s : sizes) {
            int area = s.width * s.height;
            if (area < minDesiredArea || area > maxDesiredArea) {
                continue;//丢弃面积不在范围内的尺寸

            }

            double aspectRatio = getAspectRatio(s);

            if (!ignoreRatio && !isRatioMatch(aspectRatio, targetRatio)) {//丢弃长宽比不符合设置要求的尺寸
                continue;
            }

            // Only a strictly larger area replaces the best, so among equal areas the first in
            // list order wins. The result is null when nothing passes.
            if (bestArea >= area) continue;
            bestSize = s;
            bestArea = area;
        }
        return bestSize;
    }

    /**
     * 判断长宽比是否符合预计要求
     */
    private boolean isRatioMatch(double aspectRatio, double targetRatio) {
        return Math.abs(aspectRatio - targetRatio) < ratioTolerance;
    }

    /**
     * @return The aspect ratio >= 1, or 0 for an empty size.
     */
    private static double getAspectRatio(Camera.Size size) {
        if ((size.height < 1) || (size.width < 1)) return 0;
        return (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }


    /**
     * 选取短边最接近指定长度的尺寸
     */
    private Camera.Size chooseClosestShortSide(List<Camera.Size> sizes, int permittedMinimumLength) {
        int bestLenDifference = Integer.MAX_VALUE;
        Camera.Size bestSize = null;

        if (!sizes.isEmpty()) {
            for (Camera.Size s : sizes) {
                int len = Math.min(s.width, s.height);
                // Example with a 1080x2340 screen: 1920x1080 has a diff of 0 and beats 1280x720,
                // whose diff is 360. Ties keep the earlier size.
                int diff = Math.abs(len - permittedMinimumLength);
                if (bestLenDifference <= diff) continue;
                bestSize = s;
                bestLenDifference = diff;
            }
        }
        return bestSize;
    }

    /**
     * 找出常用比例中与当前设备比例最接近的
     */
    private double findClosestTargetRatio() {
        // Example: 1080x2340 gives 2.167, which is 0.833 from 4:3 and 0.389 from 16:9, so 16:9 is
        // chosen.
        double screenRatio = (double) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
        double min = Double.MAX_VALUE;
        double targetRatio = 0;

        for (double d : targetRatios) {
            double delta = Math.abs(d - screenRatio);
            if (!(min > delta)) continue;
            min = delta;
            targetRatio = d;
        }
        return targetRatio;
    }

    /**
     * 选择拍照尺寸, 优先300万到500万像素且比例接近屏幕的尺寸
     */
    public Camera.Size chooseBestPictureSize() {

        double targetRatio = findClosestTargetRatio();

        Camera.Size resultSize = null;
        List<Camera.Size> candidates = getCandidatePictureSizes();
        // Example: 2560x1920 has 4,915,200 pixels at ratio 1.333 and passes, while 2592x1944 has
        // 5,038,848 and is just above the cap.
        if ((resultSize = chooseBestInRange(candidates, 3000000, 5000000, targetRatio, false)) != null) {
            return resultSize;
        }
        // The fallbacks go: any ratio within 3 to 5 million, then the smallest size at or above 3
        // million, then the largest of all. The result is null only when the candidate list is
        // empty.
        if ((resultSize = chooseBestInRange(candidates, 3000000, 5000000, 0, true)) != null) {
            return resultSize;
        }
        if ((resultSize = chooseSmallestAboveArea(candidates, 3000000)) != null) {
            return resultSize;
        }
        if ((resultSize = chooseBestInRange(candidates, 0, Integer.MAX_VALUE, 0, true)) != null) {
            return resultSize;
        }
        return null;

    }

    public Camera.Size choosePreviewSize(Camera.Size pictureSize) {

        double pictureRatio = getAspectRatio(pictureSize);

        List<Camera.Size> candidates = new ArrayList<>();

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : sizes) {
            double ratio = getAspectRatio(s);
            // A size with a zero side has ratio 0, so it only matches a picture ratio of 0.
            if (Math.abs(ratio - pictureRatio) < ratioTolerance) {
                candidates.add(s);
            }
        }


        int permittedMinimumLength = Math.min(screenWidth, screenHeight);
        Camera.Size selectedPreviewSize = null;
        if (candidates.isEmpty()) {
            // in case of no match, choose the size whose shorter side is closest to the screen's shorter side
            selectedPreviewSize = chooseClosestShortSide(sizes, permittedMinimumLength);
        } else {
            selectedPreviewSize = chooseClosestShortSide(candidates, permittedMinimumLength);
        }

        // Only reached when the camera reports no preview sizes at all.
        if (selectedPreviewSize == null) {
            throw new IllegalStateException();
        }

        Log.d("CameraSizeHelper", "pictureSize: " + pictureSize.width + "x" + pictureSize.height + " " + getAspectRatio(pictureSize));
        Log.d("CameraSizeHelper", "selectedPreviewSize: " + selectedPreviewSize.width + "x" + selectedPreviewSize.height + " " + getAspectRatio(selectedPreviewSize));

        return selectedPreviewSize;
    }

    /**
     * Recomputes the choice on each call rather than caching it.
     */
    public Camera.Size getPictureSize() {
        return chooseBestPictureSize();
    }


    /**
     * 拍照尺寸应不小于200万像素
     * 长宽比判断: 支持4:3, 16:9(判断误差为0.03)
     * 排序规则: 像素多的优先
     */
    public List<Camera.Size> getCandidatePictureSizes() {
        List<Camera.Size> candidates = new ArrayList<>();

        //检查哪些比例是可以用的
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        // Each size of 2 million pixels or more whose ratio is within tolerance of 4:3 or 16:9 is
        // added once. The break stops a double add.
        for (Camera.Size s : sizes) {
            // omit small images
            if (s.height * s.width < 2000000) {
                continue;
            }
            double aspectRatio = getAspectRatio(s);
            for (double d : targetRatios) {
                if (isRatioMatch(d, aspectRatio)) {
                    candidates.add(s);
                    break;
                }
            }
        }

        // If no size qualifies, every supported size is used regardless of area or ratio.
        if (candidates.isEmpty()) {
            candidates.addAll(parameters.getSupportedPictureSizes());
        }

        // Largest area first; the sort is stable, so sizes with equal area keep the order the
        // camera reported.
        Collections.sort(candidates, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return rhs.height * rhs.width - lhs.height * lhs.width;
            }
        });

        return candidates;
    }
}
