package com.talnevio.repairbook.data.entity;

/**
 * 车辆颜色选项 (an item of the colour picker).
 */
public class CarPro {

    private String id;
    private String name;

    public CarPro() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 选择器按 toString() 显示每一项, so the picker shows the name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
