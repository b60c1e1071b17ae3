package com.cyrotra.design;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileChooser {

	/**
	 * Folders and the image files that ImageIO reads.
	 */
	public static final FileFilter imageFilter = new FileNameExtensionFilter("Resim dosyaları (png, jpg, gif, bmp)", "png", "jpg", "jpeg", "gif", "bmp");

	/**
	 * Modal open dialog. Returns the chosen file, or null when the user cancels.
	 */
	public static File execute(FileFilter filter) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(filter);
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			return chooser.getSelectedFile();
		return null;
	}
}
