/*
 * Checks that ExcelConverterBase starts the sheet at rowsOffset, writes the header row and then
 * one data row per bean. It also checks that array and collection values are joined with commas
 * and that a repeated property is written twice.
 */
package inc.yukawa.chain.base.service.excel;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExcelConverterBaseTest {

    @Test
    void writesHeaderAfterOffsetAndJoinsArraysAndCollections() throws Exception {
        ExcelConverterBase converter = new ExcelConverterBase() { };
        // With an offset of 2, the header lands on row index 2 and the first data row on index 3.
        ReflectionTestUtils.setField(converter, "rowsOffset", 2);
        // PropertyUtils reads a Map's entries as properties.
        Map<String, Object> bean = Map.of("name", "n", "tags", new String[] {"a", "b"}, "nums", List.of(1, 2));
        byte[] xlsx = converter.toExcel(List.of(bean), List.of("name", "tags", "nums", "name"),
                List.of("Name", "Tags", "Nums", "Name"));

        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals(2, sheet.getFirstRowNum());
            assertEquals(List.of("Name", "Tags", "Nums", "Name"), texts(sheet.getRow(2)));
            // The array {"a","b"} becomes "a,b" and List.of(1, 2) becomes "1,2".
            assertEquals(List.of("n", "a,b", "1,2", "n"), texts(sheet.getRow(3)));
        }
    }

    static List<String> texts(Row row) {
        // Reads the first four cells of the row as strings.
        return List.of(0, 1, 2, 3).stream().map(i -> row.getCell(i).getStringCellValue()).toList();
    }
}
