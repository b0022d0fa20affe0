package example;

import weblogic.wtc.jatmi.TypedView;

/** The PACK service's VIEW buffer: its fields are its accessors. */
public class TuxedoExampleView extends TypedView {
    private String item;
    private int quantity;
    private double total;

    public String getItem() { return item; }

    public void setItem(String item) { this.item = item; }

    public int getQuantity() { return quantity; }

    public void setQuantity(int quantity) { this.quantity = quantity; }

    public double getTotal() { return total; }

    public void setTotal(double total) { this.total = total; }
}
