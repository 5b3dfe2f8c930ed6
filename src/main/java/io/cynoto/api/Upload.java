/*
 * Each constant fixes a path, an UploadType and the UploadResult class. constructMethod reads the
 * File from params and wraps it with the type text in a multipart body.
 */
package io.cynoto.api;

import io.cynoto.bean.UploadResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 上传 api，方法使用 POST，实际访问地址为 /file/upload 或 /factory/file/upload，根据 UploadType 的不同添加不同的 type
 * 参数
 */
public class Upload<T> extends Api<T> {

    public static final Upload<UploadResult> AVATAR = new Upload<UploadResult>(
            "/file/upload", UploadType.AVATAR, UploadResult.class);
    public static final Upload<UploadResult> IMAGE = new Upload<UploadResult>(
            "/file/upload", UploadType.IMAGE, UploadResult.class);
    public static final Upload<UploadResult> FACTORY_IMAGE_UPLOAD = new Upload<UploadResult>(
            "/factory/file/upload", UploadType.FACTORY, UploadResult.class);

    /**
     * This is fixed per constant, so every upload through one constant sends the same type value.
     */
    private final UploadType uploadType;

    Upload(String urlPattern, UploadType uploadType,
            Class<T> classTypeHolder) {
        super(classTypeHolder);
        this.setUrlPattern(urlPattern);
        this.uploadType = uploadType;
    }

    @Override
    protected HttpRequestBase constructMethod(Map<String, Object> params) {
        String url = constructUrl(urlPattern, params);
        HttpPost post = new HttpPost(url);
        MultipartEntity mpEntity = new MultipartEntity();
        // params must be non-null and map "file" to a File; a null map throws NullPointerException
        // here. Other entries are not added to the body and only reach constructUrl.
        ContentBody cbFile = new FileBody((File) params.get("file"));
        mpEntity.addPart("file", cbFile);
        try {
            // For example, IMAGE sends type=photo to /file/upload, while FACTORY_IMAGE_UPLOAD
            // sends type=factory to /factory/file/upload.
            mpEntity.addPart("type", new StringBody(uploadType.getValue()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(mpEntity);
        return post;
    }

    static enum UploadType {
        AVATAR("avatar"), FACTORY("factory"),IMAGE("photo");

        private String value;

        private UploadType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
