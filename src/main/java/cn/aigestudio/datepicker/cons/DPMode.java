/*
 * Selection modes for DatePicker; only SINGLE lets clicked days be picked.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE, MULTIPLE, NONE
}
