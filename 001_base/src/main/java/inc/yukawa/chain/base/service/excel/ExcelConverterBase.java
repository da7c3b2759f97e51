package inc.yukawa.chain.base.service.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Reusable bridge to convert a list of java objects to an excel file.
 * Each column is defined by the a property name to read the cell values from.
 * You can define the column names by an additional attribute with the column headers.
 */
public abstract class ExcelConverterBase {
    private static final Logger log = LoggerFactory.getLogger(ExcelConverterBase.class);

    /**
     * Path of a resource loaded through getClass(), so a path without a leading slash resolves
     * relative to the subclass's package. Null by default, which means a blank workbook.
     */
    @Value("${material.report.excel.template:#{null}}")
    private String template;

    /**
     * Rows left empty above the header. For example, 3 puts the header at row index 3 and the
     * first object at index 4.
     */
    @Value("${material.report.excel.rowsOffset:0}")
    private int rowsOffset;

    public <T> byte[] toExcel(List<T> objects,  List<String> columns, List<String> headers) {
        try (XSSFWorkbook workbook = createWorkbook();
             ByteArrayOutputStream bos = new ByteArrayOutputStream() ) {
            // Always a new sheet; with a template, data goes into a sheet added after the
            // template's own sheets.
            XSSFSheet sheet = workbook.createSheet();
            int rowCount = rowsOffset;

            // The header row is reserved even when headers is null or empty, so data always starts
            // at rowsOffset + 1.
            Row headerRow = sheet.createRow(rowCount++);
            if (headers != null && !headers.isEmpty()) {
                // Each header goes into the cell of its own position, so duplicate texts each get
                // their own column.
                for (int i = 0; i < headers.size(); i++) {
                    headerRow.createCell(i).setCellValue(headers.get(i));
                }
            }

            for(T object : objects){
                Row row = sheet.createRow(rowCount++);
                for (int i = 0; i < columns.size(); i++) {
                    // Duplicate column names likewise each fill their own cell.
                    createCell(row, object, columns.get(i), i);
                }
            }

            workbook.write(bos);
            return bos.toByteArray();
        } catch (IOException e){
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any failure while reading the property is logged and leaves an empty cell, so one bad value
     * does not stop the export.
     */
    protected <T> void createCell(Row row, T bean, String columnName, int columnPosition) {
        String res = "";
        try {
            Object value = PropertyUtils.getProperty(bean, columnName);
            if(value == null)
                res = "";
            else if(value.getClass().isArray())
                res = StringUtils.arrayToCommaDelimitedString(ObjectUtils.toObjectArray(value));
            else if(value instanceof Collection)
                res = StringUtils.collectionToCommaDelimitedString((Collection<?>) value);
            else
                res = String.valueOf(value);
        } catch (Throwable e) {
            log.error("{} while reading attribute '{}' from project with id {}: {}",
                    e.getClass().getSimpleName(), columnName, bean, e.getMessage());
        }
        row.createCell(columnPosition).setCellValue(res);
    }

    protected XSSFWorkbook createWorkbook() {
        if(template == null)
            return new XSSFWorkbook();
        else{
            try {
                InputStream templateFis = getClass().getResourceAsStream(template);
                return new XSSFWorkbook(templateFis);
            } catch (IOException e) {
                // An unreadable template falls back to a blank workbook instead of failing the
                // export.
                log.warn("Error while opening template: {}. Returning an empty sheet instead.", e.getMessage());
                return new XSSFWorkbook();
            }
        }

    }

}
