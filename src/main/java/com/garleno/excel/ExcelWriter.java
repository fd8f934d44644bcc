/*
 * Wraps a single-sheet HSSF workbook, the .xls format of Apache POI, in a simple cursor. newRow
 * creates the next row and resets the column, writeHeaderCell and writeBodyCell fill it left to
 * right, and writeHeaderRow opens a row pair and restarts width tracking. save applies the tracked
 * widths and streams the workbook to a file. A row must be opened before any cell is written,
 * since the current row is null until then.
 */
package com.garleno.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;

public class ExcelWriter {
	private HSSFWorkbook workbook;
	private HSSFSheet sheet;
	private HSSFRow row;
	private HSSFCellStyle bodyStyle;
	private HSSFCellStyle totalStyle;
	private HSSFCellStyle headerStyle;
	private HSSFCellStyle columnHeaderStyle;
	/**
	 * Index of the next row to create; once a row exists, the current row is rowIndex - 1.
	 */
	private int rowIndex = 0;
	private int columnIndex = 0;
	/**
	 * Longest text length per column, sized by the latest writeHeaderRow; null before the first
	 * one, so earlier cells are not measured.
	 */
	private int[] columnWidths;
	
	public ExcelWriter(String sheetName) {
		createWorkbook(sheetName);
		createStyles();
	}
	
	private void createWorkbook(String sheetName){
		workbook = new HSSFWorkbook();
		sheet = workbook.createSheet();
		workbook.setSheetName(0, sheetName);
	}
	
	/**
	 * Both header styles share one bold 11-point font; headerStyle draws medium borders above and
	 * below, columnHeaderStyle only below. Body cells get a plain 10-point font, and all are
	 * centered.
	 */
	private void createStyles(){
		HSSFFont font = workbook.createFont();
		font.setFontHeightInPoints((short) 11);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		headerStyle = workbook.createCellStyle();
		headerStyle.setFont(font);
		headerStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		headerStyle.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		columnHeaderStyle = workbook.createCellStyle();
		columnHeaderStyle.setFont(font);
		columnHeaderStyle.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
		columnHeaderStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		totalStyle = workbook.createCellStyle();
		HSSFFont totalFont = workbook.createFont();
		totalFont.setFontHeightInPoints((short) 10);
		totalFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		totalStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		totalStyle.setVerticalAlignment((short) 5);
		totalStyle.setFont(totalFont);
		
		bodyStyle = workbook.createCellStyle();
		HSSFFont bodyFont = workbook.createFont();
		bodyFont.setFontHeightInPoints((short) 10);
		bodyStyle.setFont(bodyFont);
		bodyStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	}
	
	private void writeCell(String cellVal, int index, HSSFCellStyle style){
		HSSFCell cell = row.createCell(index);
		cell.setCellValue(cellVal);
		cell.setCellStyle(style);
		// track the widest text per column for auto sizing on save
		if (cellVal != null && columnWidths != null){
			int size = cellVal.length();
			if (size > columnWidths[index])
				columnWidths[index] = size;
		}
	}
	
	public void newRow(){
		columnIndex = 0;
		int index = nextRow();
		row = sheet.createRow(index);
	}
	
	/**
	 * Two newRow calls leave an empty row above the headers, which go in row rowIndex - 1, the
	 * same row the merge targets from column 0 to the last header.
	 */
	public void writeHeaderRow(List<String> headers, boolean mergeCells){		
		newRow();
		newRow();
		if (headers != null && headers.size() > 0){
			columnWidths = new int[headers.size()];
			short i = 0;
			for(String header : headers){
				writeCell(header, i++, headerStyle);
			}
		}
		// merge cells if required
		if (mergeCells)
			sheet.addMergedRegion(new CellRangeAddress(rowIndex-1, rowIndex-1, 0, headers.size()-1));
	}
	
	public void writeHeaderCell(String text){
		writeCell(text, nextColumn(), headerStyle);
	}
	
	public void writeBodyCell(String text){
		writeCell(text, nextColumn(), bodyStyle);
	}
	
	private int nextRow(){
		return rowIndex++;
	}
	
	private int nextColumn(){
		return columnIndex++;
	}
	
	/**
	 * Each width is capped at 60 characters and set to chars * 250 + 1000 in POI's 1/256-character
	 * units, e.g. 12 characters give 4000 and anything past 60 gives 16000. The stream closes even
	 * when the write fails, and the exception still reaches the caller.
	 */
	public void save(File file) throws IOException{
		FileOutputStream output = null;
		try {
			if (columnWidths != null && columnWidths.length > 0){
				for(int i = 0; i < columnWidths.length; i++){
					if	(columnWidths[i] > 60) columnWidths[i] = 60;
					sheet.setColumnWidth(i, (short) (columnWidths[i] * 250) + 1000);
				}
			}
			output = new FileOutputStream(file);
			workbook.write(output);
		} finally {
			if (output != null)
				output.close();
		}
	}
	
}
