/*
 * Resolves a fixed list of emoji image names to Android mipmap resource ids and splits them into
 * pages for an emoji picker, all during class initialization. The static block resolves each name
 * once, filling ids in array order and two lookup maps. It then cuts ids into pages of pageSize
 * and appends the delete icon to each page. The getters return these same static objects, so a
 * change made through one of them is seen by every caller.
 */
package com.selmelia.jyt.tool.resource;

import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesResource {
    /**
     * Number of emoji on each page, not counting the delete icon appended to every page.
     */
    private static int pageSize = 20;
    /**
     * 已分页表情列表
     */
    public static List<Integer[]> pagedEmojiLists = new ArrayList<Integer[]>();

    /**
     * 删除按钮
     */
    private static final int delIcon = JytApplication.getContext().getResources().getIdentifier("jyt_del_face", "mipmap", JytApplication.getContext().getPackageName());

    /**
     * 表情列表
     */
    private final static String[] imageId = {
            "jyt_bq0", "jyt_bq1", "jyt_bq2", "jyt_bq3", "jyt_bq4", "jyt_bq5", "jyt_bq6", "jyt_bq7", "jyt_bq8", "jyt_bq9",
            "jyt_bq10", "jyt_bq11", "jyt_bq12", "jyt_bq13", "jyt_bq94",
            "jyt_bq95", "jyt_bq96", "jyt_bq97", "jyt_bq98", "jyt_bq99", "jyt_bq100", "jyt_bq101", "jyt_bq102", "jyt_bq103",
            "jyt_bq104", "jyt_bq105", "jyt_bq106", "jyt_bq107", "jyt_bq108", "jyt_bq109", "jyt_bq110", "jyt_bq111", "jyt_bq112", "jyt_bq113",
            "jyt_bq114", "jyt_bq115", "jyt_bq116", "jyt_bq117", "jyt_bq118", "jyt_bq119", "jyt_bq120", "jyt_bq121", "jyt_bq122", "jyt_bq123",
            "jyt_bq124", "jyt_bq125", "jyt_bq126", "jyt_bq127", "jyt_bq128", "jyt_bq129", "jyt_bq130", "jyt_bq131", "jyt_bq132", "jyt_bq133",
            "jyt_bq134", "jyt_bq135", "jyt_bq136", "jyt_bq137", "jyt_bq138", "jyt_bq139", "jyt_bq140", "jyt_bq141", "jyt_bq142", "jyt_bq143",
            "jyt_bq144", "jyt_bq145", "jyt_bq146", "jyt_bq147", "jyt_bq148", "jyt_bq149", "jyt_bq150", "jyt_bq14", "jyt_bq24", "jyt_bq25",
            "jyt_bq15", "jyt_bq16", "jyt_bq17", "jyt_bq18", "jyt_bq19", "jyt_bq20", "jyt_bq21", "jyt_bq22", "jyt_bq23", "jyt_bq151", "jyt_bq152", "jyt_bq153",
            "jyt_bq26", "jyt_bq27", "jyt_bq28", "jyt_bq29", "jyt_bq30",
            "jyt_bq31", "jyt_bq32", "jyt_bq33", "jyt_bq34", "jyt_bq35", "jyt_bq36", "jyt_bq37", "jyt_bq38", "jyt_bq39", "jyt_bq40",
            "jyt_bq41", "jyt_bq42", "jyt_bq43", "jyt_bq44", "jyt_bq45", "jyt_bq46", "jyt_bq47", "jyt_bq48", "jyt_bq49", "jyt_bq50",
            "jyt_bq51", "jyt_bq52", "jyt_bq53", "jyt_bq54", "jyt_bq55", "jyt_bq56", "jyt_bq57", "jyt_bq58", "jyt_bq59", "jyt_bq60",
            "jyt_bq61", "jyt_bq62", "jyt_bq63", "jyt_bq64", "jyt_bq65", "jyt_bq66", "jyt_bq67", "jyt_bq68", "jyt_bq69", "jyt_bq70",
            "jyt_bq71", "jyt_bq72", "jyt_bq73", "jyt_bq74", "jyt_bq75", "jyt_bq76", "jyt_bq77", "jyt_bq78", "jyt_bq79", "jyt_bq80",
            "jyt_bq81", "jyt_bq82", "jyt_bq83", "jyt_bq84", "jyt_bq85", "jyt_bq86", "jyt_bq87", "jyt_bq88", "jyt_bq89", "jyt_bq90",
            "jyt_bq91", "jyt_bq92", "jyt_bq93"};

    /**
     * 表情资源id数组
     */
    private static Integer[] ids = new Integer[imageId.length];

    /**
     * 表情对应的资源id
     */
    private static HashMap<String, Integer> image2ResIdMap = new HashMap<String, Integer>();

    /**
     * 资源id对应的表情
     */
    private static HashMap<Integer, String> resNoMap = new HashMap<>();

    static {
        // 这里是是图片的原始ID
        for (int i = 0; i < imageId.length; i++) {
            // Field initializers run in textual order before this block, so imageId, ids, the maps
            // and delIcon are all ready here.
            int resId = JytApplication.getContext().getResources().getIdentifier(imageId[i], "mipmap", JytApplication.getContext().getPackageName());
            ids[i] = resId;
            // 这里会将表情的内容及对应的ID存在HashMap中
            image2ResIdMap.put(imageId[i].replace("jyt_bq", ""), Integer.valueOf(resId));
            // The reverse map keeps the full name, for example "jyt_bq12".
            resNoMap.put(Integer.valueOf(resId), imageId[i]);
        }

        // 分页表情
        for (int i = 0, pageCount = (int) Math.ceil(ids.length / pageSize + 0.1); i < pageCount; i++) {
            pagedEmojiLists.add(getData(i));
        }

    }

    /**
     * @return 表情资源id数组
     */
    public static Integer[] getBgImages() {
        return ids;
    }


    /**
     * @return 返回表情为key, 资源ID为value的Map表
     */
    public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
        return image2ResIdMap;
    }

    /**
     * get Res no Map
     */
    public static Map<Integer, String> getResNoMap() {
        return resNoMap;
    }

    /**
     * 分页获取表情
     */
    private static Integer[] getData(int i) {

        // Page 7 starts at 140 and would end at 160, so the clamp below cuts it to 154, leaving 14
        // emoji.
        int startIndex = i * pageSize;
        int endIndex = startIndex + pageSize;

        if (endIndex > imageId.length) {
            endIndex = imageId.length;
        }

        List<Integer> integers = new ArrayList<Integer>();
        integers.addAll(Arrays.asList(ids).subList(startIndex, endIndex));
        // Every page ends with the delete icon, so full pages hold 21 ids and the last page holds
        // 15.
        integers.add(delIcon);

        return integers.toArray(new Integer[integers.size()]);
    }

    public static List<Integer[]> getPagedEmojiLists() {
        return pagedEmojiLists;
    }

    /**
     * get weixin tool image(相机、相册、文档)
     */
    public static Integer[] getWeiXinToolImages() {
        // A new array is built on each call, always ordered camera, photo, document.
        List<Integer> imagesList = new ArrayList<Integer>();

        imagesList.add(R.drawable.jyt_chat_tool_camera);
        imagesList.add(R.drawable.jyt_chat_tool_photo);
        imagesList.add(R.drawable.jyt_chat_tool_doc);

        return imagesList.toArray(new Integer[imagesList.size()]);
    }

}
