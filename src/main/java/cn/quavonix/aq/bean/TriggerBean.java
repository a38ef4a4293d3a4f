/*
 * Pairs a device address with value conditions and renders them as a short readable label.
 * toString looks the address up in SystemConstant.deviceBeanHashMap and chooses the wording by the
 * device's functype. It formats thresholds through DeviceConstant.caculateValue with the device's
 * sensor unit.
 */
package cn.quavonix.aq.bean;

import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

public class TriggerBean {
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<ValueConditionBean> getValueConditionBeans() {
        return valueConditionBeans;
    }

    public void setValueConditionBeans(ArrayList<ValueConditionBean> valueConditionBeans) {
        this.valueConditionBeans = valueConditionBeans;
    }

    private ArrayList<ValueConditionBean> valueConditionBeans;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
        // For functype 101 every condition is scanned: threshold 1 adds the low-water-level label
        // and 2 the high one, joined by ";". So thresholds [1, 2] give both labels, and other
        // thresholds add nothing.
        if (deviceBean.getFunctype() == 101) {
            for (ValueConditionBean valueConditionBean : valueConditionBeans) {
                if (valueConditionBean.getThreshold() == 1) {
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(";");
                    }
                    stringBuilder.append("水位偏低");
                }
                if (valueConditionBean.getThreshold() == 2) {
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(";");
                    }
                    stringBuilder.append("水位偏高");
                }
            }
        } else {
            // Other functypes use only the first condition, so the list needs at least one entry.
            // Functype 11 is labelled as temperature and every other type as PH, followed by the
            // operator and the converted threshold.
            ValueConditionBean valueConditionBean = valueConditionBeans.get(0);
            if (deviceBean.getFunctype() == 11) {
                stringBuilder.append("温度 ");
                stringBuilder.append(valueConditionBeans.get(0).getOp());
                stringBuilder.append(DeviceConstant.caculateValue(deviceBean.getSensorunit(),
                        valueConditionBean.getThreshold()));
            } else {
                stringBuilder.append("PH ");
                stringBuilder.append(valueConditionBeans.get(0).getOp());
                stringBuilder.append(
                        DeviceConstant.caculateValue(deviceBean.getSensorunit(), valueConditionBean.getThreshold()));
            }
        }
        return stringBuilder.toString();
    }
}
