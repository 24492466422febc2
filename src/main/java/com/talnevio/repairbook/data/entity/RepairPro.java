package com.talnevio.repairbook.data.entity;

/**
 * 维修类型选项 (an item of the repair-type picker).
 */
public class RepairPro {

    private int id;
    private String name;

    public RepairPro() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
