/*
 * Plain holder for a document entry: title, file, extension, description and name, all strings set
 * through setters. No value is checked or derived here.
 */
package beldedor.solutions.teva.model;

public class Document {
    private String title;
    /**
     * The file is kept as a string. Nothing here joins it to a base URL or checks it against
     * extension.
     */
    private String file;
    private String extension;
    private String desc;
    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }
}
