/*
 * Models one customisation category, named by a display name and a type string, with the Material
 * options under it. At most one option is chosen, and it is tracked by selectedIndex. Each
 * selection method keeps the checked flags on the Material items in step with that index. The
 * price, time and return queries read the chosen option and give 0 when none is chosen. Draw hint
 * and text hold free-text input.
 */
package com.dallara.diy_teapot.entity;

import java.util.ArrayList;
import java.util.Comparator;

public class DiyType {
    private String typeName,
            type;
    private String drawHint, drawText;
    private ArrayList<Material> list = new ArrayList<>();
    /**
     * Index into list of the checked option, or -1 for none. The old item's flag is cleared before
     * a new one is set, so only this index stays flagged.
     */
    private int selectedIndex = -1;
    public static final String TYPE_POT_PACK = "potPack",
            TYPE_POT_CAPACITY = "potCapacity",
            TYPE_POT_ENGRAVE = "potEngrave",
            TYPE_POT_PUG = "potPug",
            TYPE_POT_DRAW = "potDraw";

    public DiyType(String typeName, String type) {
        this.typeName = typeName;
        this.type = type;
        drawText = "";
    }


    public void addOptionItem(Material item) {
        list.add(item);
    }

    /**
     * Unchecking ignores index and clears the current choice; checking does no bounds check, so an
     * index outside list throws.
     */
    public void setCheck(int index, boolean isCheck) {
        if (isCheck) {
            if (selectedIndex != -1) {
                list.get(selectedIndex).setIsChecked(false);

            }
            list.get(index).setIsChecked(true);
            selectedIndex=index;
        }else {
            if (selectedIndex != -1) {
                list.get(selectedIndex).setIsChecked(false);
            }
            selectedIndex=-1;
        }
    }

    public int isReturnAble() {
        return selectedIndex != -1 ? list.get(selectedIndex).getIsReturn() : 0;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getType() {
        return type;
    }

    public double getPrice() {
        return selectedIndex == -1 ? 0 : list.get(selectedIndex).getAffectPrice();
    }

    public int getTime() {
        return selectedIndex == -1 ? 0 : list.get(selectedIndex).getCycleTime();
    }


    public ArrayList<Material> getList() {
        return list;
    }

    public String getDrawHint() {
        return drawHint;
    }

    public String getDrawText() {
        return drawText;
    }

    public void setDrawHint(String drawHint) {
        this.drawHint = drawHint;
    }

    public void setDrawText(String drawText) {
        this.drawText = drawText;
    }

    /**
     * Sorts by name length first, then alphabetically; e.g. "300" comes before "1000", though
     * plain string order would put "1000" first.
     */
    public static Comparator<Material> getCapacityOrder() {
        return new Comparator<Material>() {
            @Override
            public int compare(Material lhs, Material rhs) {
                int len1 = lhs.getItemName().length(), len2 = rhs.getItemName().length();
                return len1 != len2 ? len1 - len2 : lhs.getItemName().compareTo(rhs.getItemName());
            }
        };
    }

    /**
     * Does nothing when index is already chosen; -1 clears the choice without touching any item.
     */
    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            if (selectedIndex != -1) {
                list.get(selectedIndex).setIsChecked(false);
            }
            if (index != -1) {
                list.get(index).setIsChecked(true);
            }
            selectedIndex = index;
        }
    }

    /**
     * The id "-1" clears the choice; any other id clears the old choice and checks the first
     * option whose id matches. If none matches, nothing stays chosen, and a null id throws.
     */
    public void setSelectId(String id) {
        if (id.equals("-1")){
            setSelectedIndex(-1);
            return;
        }
        if (selectedIndex != -1) {
            list.get(selectedIndex).setIsChecked(false);
            selectedIndex = -1;
        }
        for (int i = 0,size=list.size(); i <size ; i++) {
            Material item = list.get(i);
            if (item.getItemId().equals(id)) {
                item.setIsChecked(true);
                selectedIndex = i;
                break;
            }
        }
    }

    public boolean isChecked() {
        return selectedIndex != -1;
    }

    /**
     * Needs isChecked to be true; with no choice this calls list.get(-1), which throws.
     */
    public String getCheckId() {
        return list.get(selectedIndex).getItemId();
    }

    /**
     * Throws when the option list is empty.
     */
    public String getFirstItemId(){
        return list.get(0).getItemId();
    }
}
