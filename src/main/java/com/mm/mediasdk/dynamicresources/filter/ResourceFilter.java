/*
 * The contract for handling a saved resource directory, which reports success as a boolean.
 */
package com.mm.mediasdk.dynamicresources.filter;

import java.io.File;

public interface ResourceFilter {
    /**
     * 处理资源保存目录
     * @return 是否处理成功
     */
    public boolean accept(File resourceSavePath);
}
