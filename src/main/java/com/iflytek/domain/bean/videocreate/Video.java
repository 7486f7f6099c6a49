/*
 * Holds a video template's layers and optional mask. parserVideo derives each layer's mId from its
 * resource by dropping the first two characters and the last one. mId is left out of JSON output
 * through JSONField(serialize = false).
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {

    private Mask mask;

    public List<Layer> layers;

    public Video() {
    }

    /**
     * layerSize方法
     *
     * @return 返回int
     */
    public int layerSize() {
        return layers != null ? layers.size() : 0;
    }

    /**
     * parserVideo方法
     */
    public void parserVideo() {
        if (layerSize() > 0) {
            for (Layer layer : layers) {
                if (layer != null && StringUtils.isNotBlank(layer.resource)) {
                    // Expects a resource shaped like "${bg1}", which yields mId "bg1". A non-blank
                    // resource shorter than three characters makes substring throw, while null
                    // layers and blank resources are skipped.
                    layer.mId = layer.resource.substring(2, layer.resource.length() - 1);
                }
            }
        }
    }

    /**
     * 设置Mask
     *
     * @param mask mask
     */
    public void setMask(Mask mask) {
        this.mask = mask;
    }

    public Mask getMask() {
        return mask;
    }

    public static class Layer implements Serializable {

        public String data;

        public String defaultimage;

        @JSONField(serialize = false)
        public String mId;

        public String mask;

        public String resource;

        public String type;
    }

    public static class Mask implements Serializable {

        private String id;

        private String resource;

        /**
         * getId方法
         *
         * @return 返回String
         */
        public String getId() {
            return id;
        }

        /**
         * getResource方法
         *
         * @return 返回String
         */
        public String getResource() {
            return resource;
        }

        /**
         * 设置Id
         *
         * @param id id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * 设置Resource
         *
         * @param resource resource
         */
        public void setResource(String resource) {
            this.resource = resource;
        }
    }
}
