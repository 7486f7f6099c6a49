package com.iflytek.commonbizhelper.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.iflytek.common.util.StringUtils;

/**
 * 创建 OSS 客户端
 */
public class OssClientFactory {

    /**
     * 创建OSSClient
     * @param ctx       Context
     * @param endpoint  服务器节点
     * @param ak        AccessKeyId
     * @param sk        AccessKeySecret
     * @return 任一参数为空时返回 null
     */
    public static OSSClient create(Context ctx, String endpoint, String ak, String sk) {
        if (!StringUtils.isNotBlank(endpoint) || !StringUtils.isNotBlank(ak) || !StringUtils.isNotBlank(sk)) {
            return null;
        }

        OSSPlainTextAKSKCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(ak, sk);
        return new OSSClient(ctx, endpoint, credentialProvider);
    }
}
