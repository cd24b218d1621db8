/*
 * Defines two capture modes, SINGLE and MORE, each paired with an index.
 */
package com.norletia.camera.camera;

public enum TakePictureModel {
    SINGLE(0),

    MORE(1);

    TakePictureModel(int value) {}

    /**
     * Index 0 gives SINGLE, and every other value gives MORE, including 1 and negatives.
     */
    public TakePictureModel valueOf(int index) {
        TakePictureModel model;
        switch (index) {
            case 0:
                model = SINGLE;
                break;
            case 1:
                model = MORE;
                break;
            default:
                model = MORE;
                break;
        }
        return model;
    }
}
