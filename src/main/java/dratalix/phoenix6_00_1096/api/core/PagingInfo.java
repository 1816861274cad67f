/*
 * Holds an API's paging settings and derives a PagingMode from them. The public constructor layers
 * nullable PagingParams overrides on top of an inherited PagingInfo, then picks the mode and
 * normalizes the next-page pair. readXml only collects attributes into PagingParams, so a stored
 * configuration becomes a PagingInfo only after it passes back through that constructor. The mode
 * itself is never stored; it is derived again from the saved values each time.
 */
package dratalix.phoenix6_00_1096.api.core;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Paging settings of an API and the paging mode derived from them.
 */

public class PagingInfo {
    /**
     * Never null in the shown code, because the constructor starts from NONE or from the mode it
     * inherits.
     */
    private final PagingMode mode;
    /**
     * Zero means unset; getMaximumPageSize reports a default for that case, but this raw value is
     * what selects the mode and what gets serialized.
     */
    protected final int maximumPageSize;
    protected final int firstPageNumber;
    protected final int firstRowNumber;
    /**
     * The names below are configured strings, and null means the API does not use them.
     */
    protected final String pageSizeParameter;
    protected final String rowOffsetParameter;
    protected final String pageNumberParameter;
    protected final String nextPageParameter;
    protected final String pageSizeElement;
    protected final String totalRowsElement;
    protected final String totalPagesElement;
    protected final String nextPageElement;
    protected final String hasMoreElement;
    protected final String fieldListParameter;

    /**
     * Values from lower are copied first, and any non-null field of upper replaces them, so either
     * argument may be null. For example, lower with pageNumberParameter "page" and upper with
     * maximumPageSize 100 together yield PAGE mode.
     */
    public PagingInfo(PagingInfo lower, PagingParams upper) {

        // evaluate paging mode
        PagingMode mode = PagingMode.NONE;
        int mps = 0, fpn = 0, frn = 0;
        String psp = null, ros = null, pgp = null, ntpp = null;
        String pse = null, tre = null, tpe = null, ntpe = null;
        String hme = null;
        String flp = null;

        if (lower != null) {
            mode = lower.mode;
            mps = lower.maximumPageSize;
            fpn = lower.firstPageNumber;
            frn = lower.firstRowNumber;
            psp = lower.pageSizeParameter;
            ros = lower.rowOffsetParameter;
            pgp = lower.pageNumberParameter;
            ntpp = lower.nextPageParameter;
            pse = lower.pageSizeElement;
            tre = lower.totalRowsElement;
            tpe = lower.totalPagesElement;
            ntpe = lower.nextPageElement;
            hme = lower.hasMoreElement;
            flp = lower.fieldListParameter;
        }

        if (upper != null) {
            if (upper.maximumPageSize != null) mps = upper.maximumPageSize;
            if (upper.firstPageNumber != null) fpn = upper.firstPageNumber;
            if (upper.firstRowNumber != null) frn = upper.firstRowNumber;
            if (upper.pageSizeParameter != null) psp = upper.pageSizeParameter;
            if (upper.rowOffsetParameter != null) ros = upper.rowOffsetParameter;
            if (upper.pageNumberParameter != null) pgp = upper.pageNumberParameter;
            if (upper.nextPageParameter != null) ntpp = upper.nextPageParameter;
            if (upper.pageSizeElement != null) pse = upper.pageSizeElement;
            if (upper.totalRowsElement != null) tre = upper.totalRowsElement;
            if (upper.totalPagesElement != null) tpe = upper.totalPagesElement;
            if (upper.nextPageElement != null) ntpe = upper.nextPageElement;
            if (upper.hasMoreElement != null) hme = upper.hasMoreElement;
            if (upper.fieldListParameter != null) flp = upper.fieldListParameter;
        }

        // Tested before the defaulting below, so TOKEN mode needs both values set explicitly; a
        // nextPageElement alone still fills nextPageParameter but does not switch the mode.
        if (ntpp != null && ntpe != null) mode = PagingMode.TOKEN;

        // A positive page size is required for OFFSET or PAGE, and it replaces any TOKEN choice;
        // rowOffsetParameter is checked first, so when both parameters are set the mode is OFFSET.
        if (mps > 0) {
            if (ros != null) {
                mode = PagingMode.OFFSET;
            } else if (pgp != null) {
                mode = PagingMode.PAGE;
            }
        }

        // the next page parameter needs a next page element and defaults to it
        if (ntpe == null) {
            ntpp = null;
        } else if (ntpp == null) {
            ntpp = ntpe;
        }

        this.mode = mode;
        maximumPageSize = mps;
        firstPageNumber = fpn;
        firstRowNumber = frn;
        pageSizeParameter = psp;
        rowOffsetParameter = ros;
        pageNumberParameter = pgp;
        nextPageParameter = ntpp;
        pageSizeElement = pse;
        totalRowsElement = tre;
        totalPagesElement = tpe;
        nextPageElement = ntpe;
        hasMoreElement = hme;
        fieldListParameter = flp;
    }

    /**
     * Field-by-field copy used by copy and clone; the mode is copied rather than derived again.
     */
    private PagingInfo(PagingInfo source) {
        mode = source.mode;
        maximumPageSize = source.maximumPageSize;
        firstPageNumber = source.firstPageNumber;
        firstRowNumber = source.firstRowNumber;
        pageSizeParameter = source.pageSizeParameter;
        rowOffsetParameter = source.rowOffsetParameter;
        pageNumberParameter = source.pageNumberParameter;
        nextPageParameter = source.nextPageParameter;
        pageSizeElement = source.pageSizeElement;
        totalRowsElement = source.totalRowsElement;
        totalPagesElement = source.totalPagesElement;
        nextPageElement = source.nextPageElement;
        hasMoreElement = source.hasMoreElement;
        fieldListParameter = source.fieldListParameter;
    }

    public PagingMode getMode() {
        return mode;
    }

    public int getMaximumPageSize() {
        // Zero or a negative value yields the default of 2000; the field itself keeps the unset
        // value.
        if (maximumPageSize <= 0) return 2000;
        return maximumPageSize;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public int getFirstRowNumber() {
        return firstRowNumber;
    }

    public String getPageSizeParameter() {
        return pageSizeParameter;
    }

    public String getRowOffsetParameter() {
        return rowOffsetParameter;
    }

    public String getPageNumberParameter() {
        return pageNumberParameter;
    }

    public String getNextPageParameter() {
        return nextPageParameter;
    }

    public String getPageSizeElement() {
        return pageSizeElement;
    }

    public String getTotalRowsElement() {
        return totalRowsElement;
    }

    public String getTotalPagesElement() {
        return totalPagesElement;
    }

    public String getNextPageElement() {
        return nextPageElement;
    }

    public String getHasMoreElement() {
        return hasMoreElement;
    }

    public String getFieldListParameter() {
        return fieldListParameter;
    }

    /**
     * Writes attributes only, so the caller must already have started the element that receives
     * them. When the mode is NONE nothing is written, even if some fields hold values.
     */
    public void writeXml(XMLStreamWriter writer) throws XMLStreamException {

        if (mode == null || mode == PagingMode.NONE) return;

        if (maximumPageSize != 0) writeIntAttribute(writer, "maximumPageSize", maximumPageSize);
        if (firstPageNumber != 0) writeIntAttribute(writer, "firstPageNumber", firstPageNumber);
        if (firstRowNumber != 0) writeIntAttribute(writer, "firstRowNumber", firstRowNumber);
        if (pageSizeParameter != null) writeStringAttribute(writer, "pageSizeParameter", pageSizeParameter);
        if (rowOffsetParameter != null) writeStringAttribute(writer, "rowOffsetParameter", rowOffsetParameter);
        if (pageNumberParameter != null) writeStringAttribute(writer, "pageNumberParameter", pageNumberParameter);
        if (nextPageParameter != null) writeStringAttribute(writer, "nextPageParameter", nextPageParameter);
        if (pageSizeElement != null) writeStringAttribute(writer, "pageSizeElement", pageSizeElement);
        if (totalRowsElement != null) writeStringAttribute(writer, "totalRowsElement", totalRowsElement);
        if (totalPagesElement != null) writeStringAttribute(writer, "totalPagesElement", totalPagesElement);
        if (nextPageElement != null) writeStringAttribute(writer, "nextPageElement", nextPageElement);
        if (hasMoreElement != null) writeStringAttribute(writer, "hasMoreElement", hasMoreElement);
        if (fieldListParameter != null) writeStringAttribute(writer, "fieldListParameter", fieldListParameter);
    }

    /**
     * Returns overrides rather than a PagingInfo; attributes that are absent or empty become null,
     * so they leave inherited values in place when the result is passed to the constructor as
     * upper. A non-numeric integer attribute makes Integer.parseInt throw NumberFormatException.
     */
    public static PagingParams readXml(XMLStreamReader reader) {
        PagingParams params = new PagingParams();
        params.maximumPageSize = readIntAttribute(reader, "maximumPageSize");
        params.firstPageNumber = readIntAttribute(reader, "firstPageNumber");
        params.firstRowNumber = readIntAttribute(reader, "firstRowNumber");
        params.pageSizeParameter = readStringAttribute(reader, "pageSizeParameter");
        params.rowOffsetParameter = readStringAttribute(reader, "rowOffsetParameter");
        params.pageNumberParameter = readStringAttribute(reader, "pageNumberParameter");
        params.nextPageParameter = readStringAttribute(reader, "nextPageParameter");
        params.pageSizeElement = readStringAttribute(reader, "pageSizeElement");
        params.totalRowsElement = readStringAttribute(reader, "totalRowsElement");
        params.totalPagesElement = readStringAttribute(reader, "totalPagesElement");
        params.nextPageElement = readStringAttribute(reader, "nextPageElement");
        params.hasMoreElement = readStringAttribute(reader, "hasMoreElement");
        params.fieldListParameter = readStringAttribute(reader, "fieldListParameter");
        return params;
    }

    private static void writeIntAttribute(XMLStreamWriter writer, String localName, int value) throws XMLStreamException {
        if (value == 0) return;
        // Every attribute is namespace-qualified with prefix "z" under one fixed URI, and the read
        // helpers look values up by that same URI.
        writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", localName, Integer.toString(value));
    }

    private static void writeStringAttribute(XMLStreamWriter writer, String localName, String value) throws XMLStreamException {
        if (CoreUtil.isEmpty(value)) return;
        writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", localName, value);
    }

    private static Integer readIntAttribute(XMLStreamReader reader, String localName) {
        String value = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", localName);
        // An empty or missing value becomes null, which the constructor treats as not overridden.
        return CoreUtil.isEmpty(value) ? null : Integer.parseInt(value);
    }

    private static String readStringAttribute(XMLStreamReader reader, String localName) {
        String value = reader.getAttributeValue("http://datadirect.com/cloud/native/zephyr", localName);
        return CoreUtil.isEmpty(value) ? null : value;
    }

    public PagingInfo copy() {
        return new PagingInfo(this);
    }

    /**
     * Brackets the mode and each setting that differs from zero or null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mode != null) {
            sb.append("[mode=").append(mode.toString()).append(']');
        }
        if (maximumPageSize != 0) {
            sb.append("[maximumPageSize=").append(maximumPageSize).append(']');
        }
        if (firstPageNumber != 0) {
            sb.append("[firstPageNumber=").append(firstPageNumber).append(']');
        }
        if (firstRowNumber != 0) {
            sb.append("[firstRowNumber=").append(firstRowNumber).append(']');
        }
        if (pageSizeParameter != null) {
            sb.append("[pageSizeParameter=").append(pageSizeParameter).append(']');
        }
        if (rowOffsetParameter != null) {
            sb.append("[rowOffsetParameter=").append(rowOffsetParameter).append(']');
        }
        if (pageNumberParameter != null) {
            sb.append("[pageNumberParameter=").append(pageNumberParameter).append(']');
        }
        if (nextPageParameter != null) {
            sb.append("[nextPageParameter=").append(nextPageParameter).append(']');
        }
        if (pageSizeElement != null) {
            sb.append("[pageSizeElement=").append(pageSizeElement).append(']');
        }
        if (totalRowsElement != null) {
            sb.append("[totalRowsElement=").append(totalRowsElement).append(']');
        }
        if (totalPagesElement != null) {
            sb.append("[totalPagesElement=").append(totalPagesElement).append(']');
        }
        if (nextPageElement != null) {
            sb.append("[nextPageElement=").append(nextPageElement).append(']');
        }
        if (hasMoreElement != null) {
            sb.append("[hasMoreElement=").append(hasMoreElement).append(']');
        }
        if (fieldListParameter != null) {
            sb.append("[fieldListParameter=").append(fieldListParameter).append(']');
        }
        return sb.length() == 0 ? "[no paging]" : sb.toString();
    }

    /**
     * Returns a new instance from copy instead of calling Object.clone, so this method never
     * throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Nullable overrides for the constructor, where null means keeping the inherited value.
     */
    public static class PagingParams {
        public Integer maximumPageSize;
        public Integer firstPageNumber;
        public Integer firstRowNumber;
        public String pageSizeParameter;
        public String rowOffsetParameter;
        public String pageNumberParameter;
        public String nextPageParameter;
        public String pageSizeElement;
        public String totalRowsElement;
        public String totalPagesElement;
        public String nextPageElement;
        public String hasMoreElement;
        public String fieldListParameter;

        /**
         * Looks only at the string settings, so params whose only values are integer ones, such as
         * maximumPageSize, still count as empty.
         */
        public boolean isEmpty() {
            return pageSizeParameter == null
                    && rowOffsetParameter == null
                    && pageNumberParameter == null
                    && nextPageParameter == null
                    && pageSizeElement == null
                    && totalRowsElement == null
                    && totalPagesElement == null
                    && nextPageElement == null
                    && hasMoreElement == null
                    && fieldListParameter == null;
        }
    }
}
