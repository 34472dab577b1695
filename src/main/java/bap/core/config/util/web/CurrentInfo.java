/*
 * Gives static access to the servlet request that Spring has bound to the calling thread, and
 * looks a name up first in that request's attributes and then in an already existing session.
 */
package bap.core.config.util.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前线程正在处理的请求及其作用域中的值
 */
public final class CurrentInfo {
    public static HttpServletRequest getRequest() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so both methods work only while a request is being handled or after a test binds
        // one.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    /**
     * 先取request域中的值，再取session域中的值（不创建session），都没有时为null
     */
    public static Object getValueFromScope(String name) {
        HttpServletRequest request = getRequest();
        Object value = request.getAttribute(name);
        if (value == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                value = session.getAttribute(name);
            }
        }
        return value;
    }
}
