package com.zenlavik.btsmartdevice.view;

/**
 * 滚轮视图适配器接口，该接口提供滚轮数据
 */
public interface WheelAdapter {
    /**
     * 获取数据总长度
     * @return 数据总长度
     */
    int getItemsCount();

    /**
     * 根据索引获取对应项
     * @param index 项的索引
     * @return 项
     */
    String getItem(int index);

    /**
     * 获取最大显示长度
     * @return 最大显示长度
     */
    int getMaximumLength();
}
