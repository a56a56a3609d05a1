/*
 * Request for one page of data: it adds a page number and a page size to the transaction type,
 * optional condition and sort kind that Request holds. setPage lets a caller reuse one instance
 * for later pages.
 */
package wang.buxiang.phonerecycler.model;

/**
 * 分页获取数据的请求
 */
public class GetPagerDataRequest extends Request {

    int page;
    int pageSize;

    public GetPagerDataRequest(String transType, int sortKind, int page, int pageSize) {
        super(transType, sortKind);
        this.page = page;
        this.pageSize = pageSize;
    }

    public GetPagerDataRequest(String transType, String condition, int sortKind, int page, int pageSize) {
        super(transType, condition, sortKind);
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
